/*
 * Walks the file browser that the settings form opens, as a user would. The test lays out a
 * pictures folder under MicroEmulator's file-system root, then moves down and back up through the
 * browser's lists by highlighting an entry and pressing the fire key. It picks the PNG and checks
 * that its bytes become MainCanvas.background and that the picture paints behind the clock. A
 * second pass leaves the browser at its root without choosing anything and checks that the
 * background is left null. entries and choose act on whatever List is current, so each step first
 * waits, through awaitList, for the list of the directory it expects.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.device.DeviceFactory;

public class FileBrowserTest {

    /**
     * Sorted so that the assertions do not depend on the order in which the file system lists
     * entries.
     */
    private static String[] entries() {
        List list = (List) Phone.current();
        String[] entries = new String[list.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = list.getString(i);
        }
        Arrays.sort(entries);
        return entries;
    }

    /** Highlights the entry and presses the select key, as the user does. */
    private static void choose(String entry) {
        List list = (List) Phone.current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                // Only a matching entry gets highlighted. If none matches, the fire press below
                // acts on whatever was already selected.
                list.setSelectedIndex(i, true);
            }
        }
        // FIRE is a game action, not a key code, so the device's input method maps it to the key
        // that the List treats as select.
        Phone.press(DeviceFactory.getDevice().getInputMethod().getKeyCode(Canvas.FIRE));
    }

    private static void awaitList(String path) throws Exception {
        // Every directory is shown as a List, so the title, which holds the path, is what tells
        // the new directory's list apart from the previous one.
        Phone.await(path, () -> Phone.current() instanceof List
                && ((List) Phone.current()).getTitle().equals(path));
    }

    @Test
    public void aChosenPictureBecomesTheBackgroundAndBackClearsIt() throws Exception {
        // A root of MicroEmulator's file system, under user.home.
        File pictures = new File(System.getProperty("user.home"),
                ".microemulator/filesystem/card/pictures");
        // An empty directory, expected in the listing with a trailing slash.
        new File(pictures, "holiday").mkdirs();
        // 400 pixels square so that the picture, centred by paint, reaches the top-left pixel that
        // the final check reads.
        BufferedImage red = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 400 * 400; i++) {
            red.setRGB(i % 400, i / 400, 0xFF0000);
        }
        File photo = new File(pictures, "photo.png");
        ImageIO.write(red, "png", photo);
        // The expected listing leaves this out, so the browser must show only directories and the
        // picture.
        new File(pictures, "notes.txt").createNewFile();

        SoftClock.splashFirst = false;
        MainCanvas.mainView = true;
        // Starting from null means any bytes found later can only come from the choice.
        MainCanvas.background = null;
        Phone.start();
        Phone.await("the clock", () -> Phone.current() instanceof MainCanvas);
        MainCanvas canvas = (MainCanvas) Phone.current();
        Phone.press(Canvas.KEY_STAR);
        Phone.await("the settings", () -> Phone.current() instanceof SettingsForm);
        Phone.command("FON RASM", Command.SCREEN);
        awaitList("/");
        choose("card/");
        awaitList("/card/");
        choose("pictures/");
        awaitList("/card/pictures/");
        assertArrayEquals(new String[] { "../", "holiday/", "photo.png" }, entries());
        choose("../");
        awaitList("/card/");
        assertArrayEquals(new String[] { "../", "pictures/" }, entries());
        choose("pictures/");
        awaitList("/card/pictures/");
        choose("photo.png");
        Phone.await("the settings", () -> Phone.current() instanceof SettingsForm);
        // The whole file is compared, so the chosen picture must reach background byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), MainCanvas.background);
        Phone.command("HA", Command.SCREEN);
        Phone.await("the clock", () -> Phone.current() == canvas);
        // mainView is true and the picture covers the corner, so pixel 0 is the red of the picture
        // rather than secondBackground.
        assertEquals(0xFF0000, Phone.paint(canvas)[0]);

        Phone.press(Canvas.KEY_STAR);
        Phone.await("the settings", () -> Phone.current() instanceof SettingsForm);
        Phone.command("FON RASM", Command.SCREEN);
        awaitList("/");
        // Back at the root, with no file chosen, must return to the settings form and leave
        // background null.
        Phone.command("OLDINGA", Command.BACK);
        Phone.await("the settings", () -> Phone.current() instanceof SettingsForm);
        assertNull(MainCanvas.background);
    }
}
