/*
 * Opens the settings form from the clock with the star key and fills its fields through the form's
 * items. item finds a text field by its label or a checkbox by its single choice. The tests check
 * that Back leaves the statics as they were, that Save applies them and the clock's timer
 * announces again, and that an empty number field on Save leaves both the MIDlet and the form in
 * place.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SettingsFormTest {

    private static Form openSettings() throws Exception {
        Phone.press(Canvas.KEY_STAR);
        Phone.await("the settings", () -> Phone.current() instanceof SettingsForm);
        return (Form) Phone.current();
    }

    /** A text field by its label, or a checkbox by its one choice. */
    private static Item item(Form form, String name) {
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            // && binds tighter than ||, so the ChoiceGroup cast runs only after the instanceof
            // check has passed.
            if (name.equals(item.getLabel()) || item instanceof ChoiceGroup
                    && name.equals(((ChoiceGroup) item).getString(0))) {
                return item;
            }
        }
        // Failing with the field's name shows which label the form no longer has.
        throw new AssertionError("no field " + name);
    }

    @Test
    public void saveAppliesTheFormAndBackLeavesTheValues() throws Exception {
        SoftClock.splashFirst = false;
        // An interval of 0 keeps the clock quiet until the saved interval takes over, and repeat
        // and analog start from values that the saved ones must change.
        SoftClock.alarmInterval = 0;
        MainCanvas.repeat = 1;
        MainCanvas.analog = false;
        Phone.start();
        Phone.await("the clock", () -> Phone.current() instanceof MainCanvas);
        MainCanvas canvas = (MainCanvas) Phone.current();

        ((TextField) item(openSettings(), "TAKRORLANG")).setString("3");
        Phone.command("ORTGA", Command.BACK);
        Phone.await("the clock", () -> Phone.current() == canvas);
        // Back discards the edited field, so repeat keeps its earlier value of 1.
        assertEquals(1, MainCanvas.repeat);

        Form form = openSettings();
        ((TextField) item(form, "TAKRORLANG")).setString("3");
        ((TextField) item(form, "BELGILA")).setString("1");
        ((ChoiceGroup) item(form, "SIFRAVO/ANALOG")).setSelectedIndex(0, true);
        Phone.command("HA", Command.SCREEN);
        Phone.await("the clock", () -> Phone.current() == canvas);
        assertEquals(3, MainCanvas.repeat);
        // The field labelled BELGILA is where the interval comes from.
        assertEquals(1, SoftClock.alarmInterval);
        assertTrue(MainCanvas.analog);
        // The timer runs again, with the new interval.
        Phone.await("the announcement", () -> canvas.said > 0);
    }

    @Test
    public void anEmptyNumberFieldOnSaveLeavesTheAppRunning() throws Exception {
        SoftClock.splashFirst = false;
        SoftClock app = Phone.start();
        Phone.await("the clock", () -> Phone.current() instanceof MainCanvas);
        Form form = openSettings();
        ((TextField) item(form, "SVET FON")).setString("");
        try {
            Phone.command("HA", Command.SCREEN);
        } catch (NumberFormatException e) {
            // The phone's event thread drops what a command throws.
        }
        assertSame(app, MIDletBridge.getCurrentMIDlet());
        // The failed save neither ends the MIDlet nor returns to the clock.
        assertSame(form, Phone.current());
        // Back still works from the form after the failed save.
        Phone.command("ORTGA", Command.BACK);
        Phone.await("the clock", () -> Phone.current() instanceof MainCanvas);
    }
}
