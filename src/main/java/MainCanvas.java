import java.util.Calendar;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The clock screen. It holds the settings that SoftClock stores and SettingsForm edits. A Timer
 * runs RefreshTask, which redraws, keeps the backlight on and speaks at each interval boundary.
 */
public final class MainCanvas extends Canvas implements PlayerListener {
    
    // Settings
    public static int brightness = 2000;
    public static int timeBackground = 0xFFFFFF;
    public static int secondBackground = 0x000080;
    public static boolean chime = true;
    public static boolean cuckoo = false;
    public static int dayVolume = 80;
    public static int nightVolume = 20;
    public static String nightStart = "22:00";
    public static String nightEnd = "07:00";
    public static int repeat = 1;
    public static boolean mainView = true;
    public static boolean analog = false;
    public static byte[] background;
    /**
     * The refresh period in milliseconds, handed to startTimer.
     */
    public static int refreshPeriod = 1000;
    
    private SoftClock app;
    private TimeSpeaker speaker;
    private Timer timer;
    private Image picture;
    /**
     * The minute, counted since the epoch, that tick announced last.
     */
    private long announcedMinute = -1;
    /**
     * How many times the current announcement has been said, 0 when none is under way.
     */
    int said;
    
    /**
     * The timer starts here, so the clock runs whether or not the splash comes first, and a start
     * by the alarm is announced even behind the splash.
     */
    public MainCanvas(SoftClock app) {
        this.app = app;
        setFullScreenMode(true);
        speaker = new TimeSpeaker(this);
        loadPicture();
        startTimer(refreshPeriod);
    }
    
    public final Display getDisplay() {
        return app.getDisplay();
    }
    
    public final void show() {
        getDisplay().flashBacklight(brightness);
        repaint();
    }
    
    /**
     * The emulator's player reports a close as endOfMedia too, so the announcement is ended first.
     */
    public final void hide() {
        said = 0;
        stopTimer();
        speaker.stop();
    }
    
    public final void startTimer(int period) {
        timer = new Timer();
        timer.schedule(new RefreshTask(this), 0, period);
    }
    
    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    /**
     * Rebuilds the picture from background. The other settings, the interval too, are read where
     * they are used, so they need no reload.
     */
    public final void loadPicture() {
        picture = null;
        try {
            picture = Image.createImage(background, 0, background.length);
        } catch (Exception e) {
        }
    }
    
    /**
     * The boundaries are whole multiples of the interval in minutes since the epoch, as in
     * SoftClock.scheduleAlarm, which only registers an interval of 1 to 60.
     */
    public final void tick() {
        repaint();
        getDisplay().flashBacklight(brightness);
        // Closed mode: the clock moves out of sight whenever it is shown.
        if (SoftClock.silentMode && isShown()) {
            app.workaroundSonyEricsson();
        }
        long minute = System.currentTimeMillis() / 60000;
        int interval = SoftClock.alarmInterval;
        if (interval > 0 && interval <= 60 && minute % interval == 0
                && minute != announcedMinute) {
            announcedMinute = minute;
            speak();
        }
    }
    
    /**
     * Key 5 speaks the time, * opens the settings and # exits.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == KEY_NUM5) {
            speak();
        } else if (keyCode == KEY_STAR) {
            // The form's Back and Save start the timer again.
            stopTimer();
            getDisplay().setCurrent(new SettingsForm(this));
        } else if (keyCode == KEY_POUND) {
            app.exitApp();
        }
    }
    
    private void speak() {
        said = 0;
        sayTime();
    }
    
    private void sayTime() {
        said++;
        Calendar calendar = Calendar.getInstance();
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        speaker.speakTime(hours, minutes, volumeAt(hours * 60 + minutes), chime, cuckoo);
    }
    
    /**
     * Once the time has been said repeat times, closed mode ends the MIDlet until the alarm.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        if (event.equals(PlayerListener.END_OF_MEDIA) && said > 0) {
            if (said < repeat) {
                sayTime();
            } else {
                said = 0;
                if (SoftClock.silentMode) {
                    app.exitApp();
                }
            }
        }
    }
    
    /**
     * Night runs from nightStart up to nightEnd, "hh:mm", and may wrap past midnight. Text that is
     * not a time leaves the day volume.
     */
    static int volumeAt(int minuteOfDay) {
        try {
            int start = minuteOfDay(nightStart);
            int end = minuteOfDay(nightEnd);
            if (start <= end ? minuteOfDay >= start && minuteOfDay < end
                    : minuteOfDay >= start || minuteOfDay < end) {
                return nightVolume;
            }
        } catch (RuntimeException e) {
        }
        return dayVolume;
    }
    
    private static int minuteOfDay(String time) {
        int colon = time.indexOf(':');
        return Integer.parseInt(time.substring(0, colon)) * 60
                + Integer.parseInt(time.substring(colon + 1));
    }
    
    public final void paint(Graphics graphics) {
        int width = getWidth();
        int height = getHeight();
        graphics.setColor(secondBackground);
        graphics.fillRect(0, 0, width, height);
        if (mainView && picture != null) {
            graphics.drawImage(picture, width / 2, height / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
        }
        Calendar calendar = Calendar.getInstance();
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        // The time is drawn in the inverse of its background, so it stays readable.
        int foreground = ~timeBackground & 0xFFFFFF;
        if (analog) {
            int radius = Math.min(width, height) / 2 - 4;
            graphics.setColor(timeBackground);
            graphics.fillArc(width / 2 - radius, height / 2 - radius, 2 * radius,
                    2 * radius, 0, 360);
            graphics.setColor(foreground);
            drawHand(graphics, (hours % 12) * 30 + minutes / 2, radius / 2);
            drawHand(graphics, minutes * 6, radius * 3 / 4);
            drawHand(graphics, seconds * 6, radius - 2);
        } else {
            String time = twoDigits(hours) + ":" + twoDigits(minutes) + ":"
                    + twoDigits(seconds);
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                    Font.SIZE_LARGE));
            int textWidth = graphics.getFont().stringWidth(time);
            int textHeight = graphics.getFont().getHeight();
            graphics.setColor(timeBackground);
            graphics.fillRect((width - textWidth) / 2 - 4, (height - textHeight) / 2 - 4,
                    textWidth + 8, textHeight + 8);
            graphics.setColor(foreground);
            graphics.drawString(time, (width - textWidth) / 2, (height - textHeight) / 2, 0);
        }
    }
    
    /**
     * Degrees run clockwise from twelve o'clock.
     */
    private void drawHand(Graphics graphics, int degrees, int length) {
        double angle = Math.toRadians(degrees);
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        graphics.drawLine(x, y, x + (int) (Math.sin(angle) * length),
                y - (int) (Math.cos(angle) * length));
    }
    
    private static String twoDigits(int value) {
        return (value < 10 ? "0" : "") + value;
    }
}
