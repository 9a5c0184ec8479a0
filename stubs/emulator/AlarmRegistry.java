/*
 * Stand-in for the phone's push registry, which starts a MIDlet at an alarm time. MicroEmulator's
 * own refuses every alarm; this one keeps one alarm a MIDlet and prints it, so a run shows when the
 * phone would start the MIDlet again. Registered with --impl emulator.AlarmRegistry.
 */
package emulator;

import java.util.Date;
import java.util.Hashtable;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.io.PushRegistryDelegate;

public class AlarmRegistry implements PushRegistryDelegate, Implementation {
    private final Hashtable alarms = new Hashtable();

    public AlarmRegistry() {
        ImplFactory.register(PushRegistryDelegate.class, this);
    }

    public synchronized long registerAlarm(String midlet, long time) {
        Long previous = (Long) alarms.put(midlet, new Long(time));
        System.out.println("Push alarm: " + midlet + " at " + new Date(time));
        return previous == null ? 0 : previous.longValue();
    }

    public void registerConnection(String connection, String midlet, String filter) {
    }

    public boolean unregisterConnection(String connection) {
        return false;
    }

    public String[] listConnections(boolean available) {
        return new String[0];
    }

    public String getMIDlet(String connection) {
        return null;
    }

    public String getFilter(String connection) {
        return null;
    }
}
