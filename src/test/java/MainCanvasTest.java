/*
 * Runs MainCanvas in the emulator and checks its drawing, the announcement count and the day or
 * night volume. startClock sets the statics before Phone.start because the canvas constructor
 * starts the timer at once, and tick reads SoftClock.alarmInterval on every run. The tests watch
 * the package-visible field said: speak sets it to 1, playerUpdate raises it on each endOfMedia
 * until it reaches repeat, and then resets it to 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainCanvasTest {

    /**
     * An interval of 0 fails tick's 1-to-60 check, so the clock never announces unless a key or
     * the test asks.
     */
    private static MainCanvas startClock(int interval, boolean closed, int repeat)
            throws Exception {
        SoftClock.splashFirst = false;
        SoftClock.alarmInterval = interval;
        SoftClock.silentMode = closed;
        MainCanvas.repeat = repeat;
        Phone.start();
        Phone.await("the clock", () -> Phone.current() instanceof MainCanvas);
        return (MainCanvas) Phone.current();
    }

    private static boolean shows(int[] screen, int colour) {
        return Arrays.stream(screen).anyMatch(pixel -> pixel == colour);
    }

    @Test
    public void theClockDrawsTheTimeOnItsColours() throws Exception {
        // Yellow behind the digital time gives ~0xFFFF00 & 0xFFFFFF = 0x0000FF for the digits,
        // which is the blue the assertion looks for.
        MainCanvas.timeBackground = 0xFFFF00;
        MainCanvas.secondBackground = 0x00FF00;
        MainCanvas.analog = false;
        MainCanvas.mainView = false;
        MainCanvas canvas = startClock(0, false, 1);
        int[] screen = Phone.paint(canvas);
        // mainView is false, so no picture covers the corner and it shows secondBackground.
        assertEquals(0x00FF00, screen[0]);
        // The time, in the inverse of the colour behind it.
        assertTrue(shows(screen, 0xFFFF00) && shows(screen, 0x0000FF));
        MainCanvas.analog = true;
        // The analog dial is filled with 0xFF00FF, and its hands are drawn in ~0xFF00FF & 0xFFFFFF
        // = 0x00FF00.
        MainCanvas.timeBackground = 0xFF00FF;
        screen = Phone.paint(canvas);
        assertTrue(shows(screen, 0xFF00FF) && shows(screen, 0x00FF00));
    }

    @Test
    public void theSpeakKeyAnnouncesAndEndOfMediaRepeatsIt() throws Exception {
        MainCanvas canvas = startClock(0, false, 2);
        // speak sets said to 0 and sayTime raises it to 1 as the first announcement starts.
        Phone.press(Canvas.KEY_NUM5);
        // Only the host's endOfMedia after the first announcement brings the second.
        Phone.await("the second announcement", () -> canvas.said == 2);
        // After the second announcement said equals repeat, so playerUpdate resets it to 0. Closed
        // mode is off, so the app keeps running.
        Phone.await("the end", () -> canvas.said == 0);
    }

    @Test
    public void closedModeMovesOutOfSightAndExitsAfterTheAnnouncement() throws Exception {
        MainCanvas canvas = startClock(0, true, 1);
        SoftClock app = (SoftClock) MIDletBridge.getCurrentMIDlet();
        // On a Sony Ericsson phone the clock, once shown, pauses and gives up the screen.
        System.setProperty("microedition.platform", "SonyEricssonK750i");
        // With silentMode on and the canvas shown, tick calls SoftClock's workaround.
        canvas.tick();
        // The MIDlet is still the current one, so moving out of sight did not end it.
        assertSame(app, MIDletBridge.getCurrentMIDlet());
        Phone.press(Canvas.KEY_NUM5);
        // With repeat 1, the first endOfMedia resets said, and closed mode then calls exitApp.
        Phone.await("the exit", () -> MIDletBridge.getCurrentMIDlet() != app);
    }

    @Test
    public void announcesOnceAtEachBoundaryOfTheInterval() throws Exception {
        MainCanvas canvas = startClock(0, false, 1);
        // The test ticks by itself, well inside one minute.
        canvas.stopTimer();
        long intoMinute = System.currentTimeMillis() % 60000;
        // At 50 s into the minute, for example, the test sleeps 10 s so that all the ticks below
        // fall within one minute.
        if (intoMinute > 45000) {
            Thread.sleep(60000 - intoMinute);
        }
        long minute = System.currentTimeMillis() / 60000;
        int interval = 2;
        // Finds the smallest interval from 2 upward that does not divide the current minute. For
        // minute 1000, 2 divides it and 3 leaves 1, so the interval is 3.
        while (minute % interval == 0) {
            interval++;
        }
        SoftClock.alarmInterval = interval;
        canvas.tick();
        // The minute is not a multiple of the interval, so tick says nothing.
        assertEquals(0, canvas.said);
        SoftClock.alarmInterval = 0;
        canvas.tick();
        // An interval of 0 is outside 1 to 60 and is skipped.
        assertEquals(0, canvas.said);
        SoftClock.alarmInterval = 1;
        canvas.tick();
        // With an interval of 1 every minute is a boundary, so tick announces and said becomes 1.
        assertEquals(1, canvas.said);
        Phone.await("the end", () -> canvas.said == 0);
        canvas.tick();
        // This is the same minute as announcedMinute, so it is still a boundary but is not
        // announced twice.
        assertEquals(0, canvas.said);
    }

    @Test
    public void nightVolumeInsideTheNightWindowEvenPastMidnight() {
        MainCanvas.dayVolume = 90;
        MainCanvas.nightVolume = 10;
        MainCanvas.nightStart = "22:30";
        MainCanvas.nightEnd = "06:00";
        // 22:30 is minute 1350 and 06:00 is minute 360. Because start is after end, night is
        // minute ≥ 1350 or minute < 360: 1350, 0 and 359 are night, while 360 and 1349 are day.
        assertEquals(10, MainCanvas.volumeAt(22 * 60 + 30));
        assertEquals(10, MainCanvas.volumeAt(0));
        assertEquals(10, MainCanvas.volumeAt(5 * 60 + 59));
        assertEquals(90, MainCanvas.volumeAt(6 * 60));
        assertEquals(90, MainCanvas.volumeAt(22 * 60 + 29));
        MainCanvas.nightStart = "01:00";
        MainCanvas.nightEnd = "05:00";
        // Minute 60 to minute 300 does not wrap, so minute 180 is night and minute 1380 is day.
        assertEquals(10, MainCanvas.volumeAt(3 * 60));
        assertEquals(90, MainCanvas.volumeAt(23 * 60));
        // Text that is not a time leaves the day volume.
        MainCanvas.nightStart = "night";
        // "night" has no colon, so indexOf gives -1 and substring(0, -1) throws a
        // RuntimeException, which volumeAt catches before returning the day volume.
        assertEquals(90, MainCanvas.volumeAt(3 * 60));
    }
}
