/*
 * Tests the MIDlet's life cycle: which screen it shows first, whether the settings and the picture
 * survive an exit and a restart, the alarm registered on exit, and the return to the clock after a
 * pause. Phone keeps record stores in memory for the whole emulator, so Phone.restart sees
 * whatever the previous run saved. Each test sets the statics it relies on before starting the
 * MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SoftClockTest {

    @Test
    public void theSplashComesFirstAndAnyKeyBringsTheClock() throws Exception {
        SoftClock.splashFirst = true;
        Phone.start();
        // splashFirst makes SplashCanvas the first screen.
        Phone.await("the splash", () -> Phone.current() instanceof SplashCanvas);
        // Its picture and text paint.
        ((SplashCanvas) Phone.current()).paint(Image.createImage(176, 208).getGraphics());
        // Any key, here 1, leaves the splash.
        Phone.press(Canvas.KEY_NUM1);
        Phone.await("the clock", () -> Phone.current() instanceof MainCanvas);
    }

    @Test
    public void withoutTheSplashTheClockComesFirstAndRuns() throws Exception {
        SoftClock.splashFirst = false;
        // Every minute is a boundary, so the running timer announces at once.
        SoftClock.alarmInterval = 1;
        Phone.start();
        Phone.await("the clock", () -> Phone.current() instanceof MainCanvas);
        MainCanvas canvas = (MainCanvas) Phone.current();
        // said rises above 0 only when an announcement starts, and no key is pressed here, so the
        // timer alone must have caused it.
        Phone.await("the timer's announcement", () -> canvas.said > 0);
    }

    @Test
    public void settingsAndPictureSurviveExitAndTheNextStart() throws Exception {
        SoftClock.splashFirst = false;
        SoftClock.alarmInterval = 0;
        SoftClock app = Phone.start();
        // setAll(1) is applied while the app runs, so exitApp stores these values.
        setAll(1);
        String saved = all();
        app.exitApp();
        // setAll(2) overwrites every static, so if the values match after the restart they can
        // only have been loaded from storage.
        setAll(2);
        Phone.restart();
        assertEquals(saved, all());
        // background is checked on its own because all leaves it out.
        assertArrayEquals(new byte[] { 1, 2, 3 }, MainCanvas.background);
    }

    /** Gives each of the 15 settings and the picture a value of its own, different for 1 and 2. */
    private static void setAll(int n) {
        // Every value differs between n = 1 and 2. For example, brightness is 1000 or 2000,
        // nightStart is "21:05" or "22:05", and the interval is 0 or 70.
        SoftClock.splashFirst = n == 1;
        SoftClock.silentMode = n == 2;
        MainCanvas.brightness = n * 1000;
        MainCanvas.timeBackground = n * 1000 + 1;
        MainCanvas.secondBackground = n * 1000 + 2;
        MainCanvas.chime = n == 1;
        MainCanvas.cuckoo = n == 2;
        MainCanvas.dayVolume = n * 10 + 3;
        MainCanvas.nightVolume = n * 10 + 4;
        MainCanvas.nightStart = "2" + n + ":05";
        MainCanvas.nightEnd = "0" + n + ":06";
        MainCanvas.repeat = n + 6;
        SoftClock.alarmInterval = n == 1 ? 0 : 70;
        MainCanvas.mainView = n == 2;
        MainCanvas.analog = n == 1;
        MainCanvas.background = n == 1 ? new byte[] { 1, 2, 3 } : null;
    }

    private static String all() {
        // Joining all 15 settings into one string lets a single assertEquals compare them and show
        // any that differ.
        return SoftClock.splashFirst + " " + SoftClock.silentMode + " " + MainCanvas.brightness
                + " " + MainCanvas.timeBackground + " " + MainCanvas.secondBackground + " "
                + MainCanvas.chime + " " + MainCanvas.cuckoo + " " + MainCanvas.dayVolume + " "
                + MainCanvas.nightVolume + " " + MainCanvas.nightStart + " " + MainCanvas.nightEnd
                + " " + MainCanvas.repeat + " " + SoftClock.alarmInterval + " "
                + MainCanvas.mainView + " " + MainCanvas.analog;
    }

    @Test
    public void theExitKeyRegistersTheAlarmAtTheNextBoundary() throws Exception {
        SoftClock.splashFirst = false;
        SoftClock.silentMode = false;
        // The next boundary is the next multiple of 15 minutes since the epoch. If the key is
        // pressed at 10:07, the alarm is set for 10:15.
        SoftClock.alarmInterval = 15;
        SoftClock app = Phone.start();
        Phone.await("the clock", () -> Phone.current() instanceof MainCanvas);
        long before = System.currentTimeMillis();
        Phone.press(Canvas.KEY_POUND);
        Phone.await("the exit", () -> MIDletBridge.getCurrentMIDlet() != app);
        // Registering again returns the time stored before, which is how the test reads the alarm
        // that exit set.
        long alarm = PushRegistry.registerAlarm("SoftClock", 0);
        assertTrue(alarm > before && alarm <= before + 15 * 60000);
        // 15 × 60000 = 900000 ms, so the alarm must fall exactly on a boundary.
        assertEquals(0, alarm % (15 * 60000));

        // Outside 1 to 60 the time registered has already passed.
        SoftClock.alarmInterval = 0;
        // Starts and exits at once, with an interval outside 1 to 60.
        Phone.start().exitApp();
        assertTrue(PushRegistry.registerAlarm("SoftClock", 0) < System.currentTimeMillis());
    }

    @Test
    public void startAfterPauseReturnsToTheScreenThatWasShowing() throws Exception {
        SoftClock.splashFirst = true;
        SoftClock app = Phone.start();
        Phone.await("the splash", () -> Phone.current() instanceof SplashCanvas);
        Phone.press(Canvas.KEY_NUM1);
        Phone.await("the clock", () -> Phone.current() instanceof MainCanvas);
        // Pauses the MIDlet as the phone would when another application takes the screen.
        MIDletBridge.getMIDletAccess().pauseApp();
        // Another application has the screen meanwhile.
        Phone.display().setCurrent(new Form("other"));
        Phone.await("the other screen", () -> Phone.current() instanceof Form);
        MIDletBridge.getMIDletAccess().startApp();
        // startApp must bring back the clock, not leave up the screen that was current during the
        // pause.
        Phone.await("the clock again", () -> Phone.current() instanceof MainCanvas);
    }
}
