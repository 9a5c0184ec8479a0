/*
 * Shows the clock settings as editable fields and checkboxes and writes them back to the static
 * fields of MainCanvas and SoftClock. Every field takes its starting value from those statics when
 * the form object is built, so later changes to them do not appear until a new form is made. Save
 * copies each field back through applyFields, then calls loadPicture, restarts the owner's timer
 * and shows the owner. Back only restarts the timer and shows the owner. Browse opens a
 * FileBrowser, which calls loadBackgroundFile with the chosen path.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsForm extends Form implements CommandListener
{
    private MainCanvas owner;
    private Command backCommand = new Command("ORTGA", Command.BACK, 0);
    private Command saveCommand = new Command("HA", Command.SCREEN, 0);
    private Command browseCommand = new Command("FON RASM", Command.SCREEN, 0);
    /**
     * The numeric fields cap input length, for example 8 digits here and 3 for the volumes. A
     * NUMERIC field may still be left empty.
     */
    private TextField brightnessField = new TextField("SVET FON",
            MainCanvas.brightness + "", 8, TextField.NUMERIC);
    private TextField timeBgField = new TextField("SOATGA FON BER",
            MainCanvas.timeBackground + "", 8, TextField.NUMERIC);
    private TextField secondBgField = new TextField("2 FON BER",
            MainCanvas.secondBackground + "", 8, TextField.NUMERIC);
    private TextField dayVolumeField = new TextField("KUNDA OVOZI",
            MainCanvas.dayVolume + "", 3, TextField.NUMERIC);
    private TextField nightVolumeField = new TextField("TUNDA OVOZI",
            MainCanvas.nightVolume + "", 3, TextField.NUMERIC);
    /**
     * The night start and end fields accept any text and are stored as strings without parsing.
     */
    private TextField nightStartField = new TextField("TUN C;",
            MainCanvas.nightStart + "", 5, TextField.ANY);
    private TextField nightEndField = new TextField("до:",
            MainCanvas.nightEnd + "", 5, TextField.ANY);
    private TextField repeatField = new TextField("TAKRORLANG",
            MainCanvas.repeat + "", 2, TextField.NUMERIC);
    /**
     * Each checkbox group holds exactly one option, so its flag array has length one and flags[0]
     * is that option's state.
     */
    private ChoiceGroup analogGroup = new ChoiceGroup("",
            Choice.MULTIPLE, new String[] { "SIFRAVO/ANALOG" }, null);
    private ChoiceGroup mainViewGroup = new ChoiceGroup("",
            Choice.MULTIPLE, new String[] { "BOSH RASM" }, null);
    private ChoiceGroup chimeGroup = new ChoiceGroup("",
            Choice.MULTIPLE, new String[] { "KURANTI" }, null);
    private ChoiceGroup cuckooGroup = new ChoiceGroup("",
            Choice.MULTIPLE, new String[] { "KU KU" }, null);
    private ChoiceGroup closedGroup = new ChoiceGroup("",
            Choice.MULTIPLE, new String[] { "YOPIQ" }, null);
    private ChoiceGroup splashGroup = new ChoiceGroup("",
            Choice.MULTIPLE, new String[] { "ZASTAVKA" }, null);
    private TextField intervalField = new TextField("BELGILA",
            SoftClock.alarmInterval + "", 2, TextField.NUMERIC);
    
    public SettingsForm(MainCanvas mainCanvas)
    {
        super("SOZLAMA");
        owner = mainCanvas;
        addCommand(backCommand);
        addCommand(saveCommand);
        addCommand(browseCommand);
        append(brightnessField);
        append(timeBgField);
        append(secondBgField);
        append(dayVolumeField);
        append(nightVolumeField);
        append(nightStartField);
        append(nightEndField);
        append(repeatField);
        append(intervalField);
        append(analogGroup);
        append(mainViewGroup);
        append(chimeGroup);
        append(cuckooGroup);
        append(splashGroup);
        append(closedGroup);
        append("\r\n");
        append("ZETA4242");
        append("ZETA4242");
        analogGroup.setSelectedFlags(new boolean[] { MainCanvas.analog });
        mainViewGroup.setSelectedFlags(new boolean[] { MainCanvas.mainView });
        chimeGroup.setSelectedFlags(new boolean[] { MainCanvas.chime });
        cuckooGroup.setSelectedFlags(new boolean[] { MainCanvas.cuckoo });
        splashGroup.setSelectedFlags(new boolean[] { SoftClock.splashFirst });
        closedGroup.setSelectedFlags(new boolean[] { SoftClock.silentMode });
        setCommandListener(this);
    }
    
    public final void commandAction(Command command, Displayable displayable)
    {
        if (command == backCommand)
        {
            // Back copies no field back to the statics.
            owner.startTimer(MainCanvas.refreshPeriod);
            owner.getDisplay().setCurrent(owner);
            return;
        }
        if (command == saveCommand)
        {
            // applyFields runs first, so loadPicture and the restarted timer run after the statics
            // have been updated.
            applyFields();
            owner.loadPicture();
            owner.stopTimer();
            owner.startTimer(MainCanvas.refreshPeriod);
            owner.getDisplay().setCurrent(owner);
        }
        if (command == browseCommand)
        {
            // The new FileBrowser shows itself from its constructor and needs no reference kept
            // here.
            new FileBrowser(owner.getDisplay(), this);
        }
    }
    
    public final void loadBackgroundFile(String fileName)
    {
        // The form is shown again before reading, so it stays current even if the read fails.
        owner.getDisplay().setCurrent(this);
        try
        {
            FileConnection fileConnection = (FileConnection)Connector.open("file://" + fileName, Connector.READ);
            InputStream inputStream = fileConnection.openInputStream();
            MainCanvas.background = null;
            // The buffer is sized from fileSize and filled with readFully, which throws if the
            // stream ends early. The IOException is then swallowed, leaving background holding
            // what was read.
            MainCanvas.background = new byte[(int) fileConnection.fileSize()];
            new DataInputStream(inputStream).readFully(MainCanvas.background);
            inputStream.close();
            fileConnection.close();
        } catch (IOException e)
        {
        }
    }
    
    /**
     * Each field is parsed and assigned in order. If a parse throws, for example on an empty
     * numeric field, earlier statics are already updated and later ones keep their old values. The
     * exception then leaves commandAction before loadPicture and the timer restart.
     */
    private void applyFields()
    {
        MainCanvas.brightness = Integer.parseInt(brightnessField.getString());
        MainCanvas.timeBackground = Integer.parseInt(timeBgField.getString());
        MainCanvas.secondBackground = Integer.parseInt(secondBgField.getString());
        MainCanvas.dayVolume = Integer.parseInt(dayVolumeField.getString());
        MainCanvas.nightVolume = Integer.parseInt(nightVolumeField.getString());
        // These two are copied as typed, with no check of their format.
        MainCanvas.nightStart = nightStartField.getString();
        MainCanvas.nightEnd = nightEndField.getString();
        MainCanvas.repeat = Integer.parseInt(repeatField.getString());

        boolean[] flags = new boolean[analogGroup.size()];
        analogGroup.getSelectedFlags(flags);
        MainCanvas.analog = flags[0];
        
        flags = new boolean[mainViewGroup.size()];
        mainViewGroup.getSelectedFlags(flags);
        MainCanvas.mainView = flags[0];
        
        flags = new boolean[chimeGroup.size()];
        chimeGroup.getSelectedFlags(flags);
        MainCanvas.chime = flags[0];
        
        flags = new boolean[cuckooGroup.size()];
        cuckooGroup.getSelectedFlags(flags);
        MainCanvas.cuckoo = flags[0];
        
        flags = new boolean[splashGroup.size()];
        splashGroup.getSelectedFlags(flags);
        SoftClock.splashFirst = flags[0];
        
        flags = new boolean[closedGroup.size()];
        closedGroup.getSelectedFlags(flags);
        SoftClock.silentMode = flags[0];
        
        // The interval is stored on SoftClock, where scheduleAlarm uses values from 1 to 60 as
        // minutes.
        SoftClock.alarmInterval = Integer.parseInt(intervalField.getString());
    }
}
