/*
 * MIDlet entry point that restores saved settings and the background image, builds the splash and
 * main screens, and saves state on exit. Settings live in static fields shared with MainCanvas and
 * SettingsForm, and loadSettings runs before either canvas is constructed. On destroy it writes
 * the background and the settings to their record stores and registers a push alarm.
 */
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class SoftClock extends MIDlet {
    
    // Global Settings
    public static boolean splashFirst = true;
    public static boolean silentMode = false;
    public static int alarmInterval = 0;
    
    private Display display = Display.getDisplay(this);
    private Displayable savedScreen;
    private SplashCanvas splashScreen;
    private MainCanvas mainCanvas;
    
    public SoftClock() {
        loadSettings();
        loadBackground();
        
        splashScreen = new SplashCanvas(this);
        mainCanvas = new MainCanvas(this);
    }
    
    public final void startApp() {
        // A screen saved by pauseApp means this is a resume, so that screen is restored instead of
        // starting over.
        if (savedScreen != null) {
            display.setCurrent(savedScreen);
            return;
        }
        
        if (splashFirst) {
            display.setCurrent(splashScreen);
        } else {
            display.setCurrent(mainCanvas);
        }
    }
    
    public final void pauseApp() {
        savedScreen = display.getCurrent();
    }
    
    public final void destroyApp(boolean unconditional) {
        mainCanvas.hide();
        saveBackground();
        saveSettings();
        savedScreen = null;
        scheduleAlarm();
    }
    
    public final void workaroundSonyEricsson() {
        // Only when the microedition.platform property contains a given vendor string does this
        // record the current screen, report the paused state and clear the display.
        if (System.getProperty("microedition.platform").toUpperCase()
                .indexOf("SONYERICSSON") != -1) {
            pauseApp();
            notifyPaused();
            display.setCurrent(null);
        }
    }
    
    public final void exitApp() {
        // notifyDestroyed does not make the platform call destroyApp, so the saving in destroyApp
        // is run explicitly first.
        destroyApp(false);
        notifyDestroyed();
    }
    
    public final Display getDisplay() {
        return display;
    }
    
    public final void showMainCanvas() {
        display.setCurrent(mainCanvas);
        mainCanvas.show();
    }
    
    private static void saveSettings() {
        RecordStorage recordStorage = new RecordStorage("SOZLAMA");
        try {
            // The order of these fifteen strings is the record format, and loadSettings reads them
            // by the same indexes, so both must change together. Booleans are stored as "1" or
            // "0".
            recordStorage.saveStrings(new String[]{splashFirst ? "1" : "0",
                silentMode ? "1" : "0", "" + MainCanvas.brightness,
                "" + MainCanvas.timeBackground,
                "" + MainCanvas.secondBackground,
                MainCanvas.chime ? "1" : "0", MainCanvas.cuckoo ? "1" : "0",
                "" + MainCanvas.dayVolume, "" + MainCanvas.nightVolume,
                "" + MainCanvas.nightStart, "" + MainCanvas.nightEnd,
                "" + MainCanvas.repeat, "" + alarmInterval,
                MainCanvas.mainView ? "1" : "0", MainCanvas.analog ? "1" : "0"
            });
        } catch (Exception e) {
        }
    }
    
    private static void loadSettings() {
        RecordStorage recordStorage = new RecordStorage("SOZLAMA");
        try {
            // With no stored record loadStrings returns null and the next line throws. Any
            // exception stops loading at that point, leaving earlier statics set and the rest
            // unchanged.
            String[] settings = recordStorage.loadStrings();
            splashFirst = settings[0].equals("1");
            silentMode = settings[1].equals("1");
            MainCanvas.brightness = Integer.parseInt(settings[2]);
            MainCanvas.timeBackground = Integer.parseInt(settings[3]);
            MainCanvas.secondBackground = Integer.parseInt(settings[4]);
            MainCanvas.chime = settings[5].equals("1");
            MainCanvas.cuckoo = settings[6].equals("1");
            MainCanvas.dayVolume = Integer.parseInt(settings[7]);
            MainCanvas.nightVolume = Integer.parseInt(settings[8]);
            MainCanvas.nightStart = settings[9];
            MainCanvas.nightEnd = settings[10];
            MainCanvas.repeat = Integer.parseInt(settings[11]);
            alarmInterval = Integer.parseInt(settings[12]);
            MainCanvas.mainView = settings[13].equals("1");
            MainCanvas.analog = settings[14].equals("1");
        } catch (Exception e) {
        }
    }
    
    private static void saveBackground() {
        RecordStorage recordStorage = new RecordStorage("background");
        // If background is null, writeRecord fails inside its own try and the stored record is
        // left as it was.
        recordStorage.writeRecord(MainCanvas.background);
    }
    
    private static void loadBackground() {
        RecordStorage recordStorage = new RecordStorage("background");
        MainCanvas.background = recordStorage.readRecord();
    }
    
    private static void scheduleAlarm() {
        long now = System.currentTimeMillis();
        // Values from 1 to 60 are minutes, and the alarm lands on the next multiple of the
        // interval in whole minutes since the epoch. With an interval of 15 and 1000 elapsed
        // minutes, 1000 / 15 * 15 = 990, plus 15 gives 1005 minutes, times 60000 ms.
        if (alarmInterval > 0 && alarmInterval <= 60) {
            long minutes = ((now / 1000) / 60);
            long next = 60 * 1000 * (((minutes / alarmInterval) * alarmInterval) + alarmInterval);
            try {
                PushRegistry.registerAlarm("SoftClock", next);
            } catch (Exception e) {
            }
        } else {
            try {
                // Otherwise the alarm is registered for a time one millisecond in the past.
                PushRegistry.registerAlarm("SoftClock", now - 1);
            } catch (Exception e) {
            }
        }
    }
}
