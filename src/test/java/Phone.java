import static org.junit.Assert.fail;

import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts SoftClock in MicroEmulator in this JVM, as the phone does, and works its keys and
 * commands. Settings are static, so each test sets the ones it relies on before the start.
 */
final class Phone {
    private Phone() {
    }

    static SoftClock start() {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem",
                "--impl", "emulator.AlarmRegistry", "SoftClock" });
        return (SoftClock) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet again in the same emulator, with the same record stores. */
    static SoftClock restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return (SoftClock) MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void press(int keyCode) {
        display().keyPressed(keyCode);
    }

    static void command(String label, int type) {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label) && command.getCommandType() == type) {
                display().commandAction(command, current());
                return;
            }
        }
        fail("no command " + label);
    }

    /** Paints the canvas as the screen would and returns its pixels, 0xRRGGBB. */
    static int[] paint(MainCanvas canvas) {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        int[] pixels = new int[canvas.getWidth() * canvas.getHeight()];
        image.getRGB(pixels, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] &= 0xFFFFFF;
        }
        return pixels;
    }

    static void await(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
