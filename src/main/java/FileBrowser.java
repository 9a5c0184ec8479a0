/*
 * Lets the user walk the device file system and pick a PNG or JPG file as the clock background.
 * Each refreshList call builds a fresh List for currentPath and makes it the current screen, so
 * constructing a FileBrowser shows it at once. Choosing a folder entry extends or trims
 * currentPath and rebuilds the list. Choosing a file passes its full path to
 * SettingsForm.loadBackgroundFile, while Back clears MainCanvas.background and returns to the
 * settings form.
 */
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class FileBrowser implements CommandListener
{
    private Display display;
    private SettingsForm settingsForm;
    private List fileList;
    private Image folderIcon;
    private Image fileIcon;
    /**
     * Always begins and ends with a slash; the bare "/" stands for the list of file system roots
     * rather than a real folder.
     */
    private String currentPath = "/";
    private Command backCommand = new Command("OLDINGA", Command.BACK, 0);
    private Command selectCommand = new Command("OLDINGA", Command.SCREEN, 0);
    
    public FileBrowser(Display display, SettingsForm settingsForm)
    {
        this.display = display;
        this.settingsForm = settingsForm;
        try
        {
            // If either icon fails to load it stays null, and List.append then shows the entry
            // without an image.
            folderIcon = Image.createImage("/folder.png");
            fileIcon = Image.createImage("/file.png");
        } catch (IOException e)
        {
        }
        refreshList();
    }
    
    private void refreshList()
    {
        fileList = new List(currentPath, Choice.IMPLICIT);
        fileList.addCommand(backCommand);
        fileList.setSelectCommand(selectCommand);
        fileList.setCommandListener(this);
        Enumeration enumeration = null;
        // At the root the entries come from the registry of mounted roots, so no "../" entry is
        // added there.
        if (currentPath.equals("/"))
        {
            try
            {
                enumeration = FileSystemRegistry.listRoots();
            } catch (Exception e)
            {
            }
        } else
        {
            try
            {
                FileConnection fileConnection = (FileConnection)Connector.open("file://" + currentPath, Connector.READ);
                // The true argument includes hidden entries in the listing.
                enumeration = fileConnection.list("*", true);
                fileConnection.close();
                // The "../" entry is added only after the folder was listed without an exception.
                fileList.append("../", folderIcon);
            } catch (Exception e)
            {
            }
        }
        if (enumeration != null)
        {
            while (enumeration.hasMoreElements())
            {
                String name = enumeration.nextElement()+"";
                // A folder name ends with a slash. It is stripped, any leading path is cut off,
                // and one slash is put back so the select handler can tell folders from files.
                if (name.endsWith("/"))
                {
                    name = name.substring(0, name.length()-1);
                    name = name.substring(name.lastIndexOf('/') + 1);
                    fileList.append(name + "/", folderIcon);
                } else
                {
                    name = name.substring(name.lastIndexOf('/') + 1);
                    String lowerCase = name.toLowerCase();
                    // Files are filtered by extension regardless of case, and any other file is
                    // left out.
                    if (lowerCase.endsWith(".png") || lowerCase.endsWith(".jpg"))
                    {
                        fileList.append(name, fileIcon);
                    }
                }
            }
        }
        display.setCurrent(fileList);
    }
    
    public final void commandAction(Command command, Displayable displayable)
    {
        if (command == backCommand)
        {
            MainCanvas.background = null;
            display.setCurrent(settingsForm);
            return;
        }
        if (command == selectCommand)
        {
            int index = fileList.getSelectedIndex();
            if (index != -1)
            {
                // The label is upper-cased only for the "../" and trailing-slash tests, which case
                // does not affect; the path is built from the original label.
                String string = fileList.getString(index).toUpperCase();
                if (string.equals("../"))
                {
                    // Going up drops the trailing slash and cuts after the previous one, so
                    // "/C:/pics/" becomes "/C:/pics" and then "/C:/". From "/C:/" the same steps
                    // give "/", the roots list.
                    string = currentPath.substring(0, currentPath.length() - 1);
                    int parentLength = string.lastIndexOf('/') + 1;
                    currentPath = string.substring(0, parentLength);
                    refreshList();
                    return;
                }
                if (string.endsWith("/"))
                {
                    currentPath += fileList.getString(index);
                    refreshList();
                    return;
                }
                settingsForm.loadBackgroundFile(currentPath + fileList.getString(index));
            }
        }
    }
}
