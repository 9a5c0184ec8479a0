/*
 * Speaks a time of day by joining MP3 resources into one stream and playing it. speakTime turns
 * the hour and minute into clip paths with addNumberClips and pickUnitWord, and may put chime and
 * cuckoo clips in front. buildClipStream then concatenates the clips with a silence clip after
 * each. One Player is held at a time: stop closes it, and at end of media the constructor's
 * listener is told.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class TimeSpeaker implements PlayerListener {
  private static final String[] connectorClips = new String[] { "eq" };
  private static final String[] zeroClips = new String[] { "0" };
  private static final String[] feminineOneTwoClips = new String[] { "1a", "2e" };
  private static final String[] unitClips = new String[] { "1", "2", "3",
      "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16",
      "17", "18", "19" };
  private static final String[] tensClips = new String[] { "20", "30", "40",
      "50" };
  private static final String[][] unitWords = new String[][] { {
      "1h", "2h", "5h" }, { "1m", "2m", "5m" } };
  private Player player;
  private int volume;
  private PlayerListener listener;

  public TimeSpeaker(PlayerListener listener) {
    this.listener = listener;
  }

  /**
   * Chooses one of three forms from the last two digits: 1 gives form 1, 2 to 4 give form 2, and 0
   * or 5 to 20 give form 3. Above 20 the last digit decides the same way, so 21 gives form 1, 23
   * gives form 2, and 14 gives form 3. unitType 1 picks the hour row and 2 picks the minute row.
   */
  private static String pickUnitWord(int unitType, int number) {
    int form, remainder;
    if ((remainder = number % 100) == 0) {
      form = 3;
    } else if (remainder == 1) {
      form = 1;
    } else if (remainder <= 4) {
      form = 2;
    } else if (remainder <= 20) {
      form = 3;
    } else {
      remainder %= 10;
      if (remainder == 0) {
        form = 3;
      } else if (remainder == 1) {
        form = 1;
      } else if (remainder <= 4) {
        form = 2;
      } else {
        form = 3;
      }
    }
    return unitWords[unitType - 1][form - 1];
  }

  /**
   * Expects 0 to 59. Values above 19 add a tens clip indexed from 20, so 47 gives "40" then "7". A
   * nonzero thousands makes 1 and 2 use feminineOneTwoClips, and speakTime passes it for minutes.
   */
  private static void addNumberClips(Vector clips, int number, int thousands) {
    if (number > 19) {
      clips.addElement("/voice/" + tensClips[(number / 10) - 2] + ".mp3");
      number = number % 10;
    }
    if (number != 0) {
      if (number < 3 && thousands != 0) {
        clips.addElement("/voice/" + feminineOneTwoClips[number - 1]
            + ".mp3");
      } else {
        clips.addElement("/voice/" + unitClips[number - 1] + ".mp3");
      }
    }
  }

  private static InputStream buildClipStream(Vector clips) {
    byte[] silence;
    byte[] buffer = new byte[1024];
    int count;
    InputStream stream;
    try {
      stream = Player.class.getResourceAsStream("/silent.mp3");
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      // available() is not always the length, so each clip is read to its end.
      while ((count = stream.read(buffer)) != -1) {
        byteStream.write(buffer, 0, count);
      }
      stream.close();
      silence = byteStream.toByteArray();
      byteStream.reset();
      // Each clip is followed by the silence bytes, so clips are spaced apart in the joined
      // stream.
      for (int i = 0; i < clips.size(); i++) {
        stream = Player.class.getResourceAsStream(clips.elementAt(i) + "");
        while ((count = stream.read(buffer)) != -1) {
          byteStream.write(buffer, 0, count);
        }
        stream.close();
        byteStream.write(silence);
      }
      return new ByteArrayInputStream(byteStream.toByteArray());
    } catch (Exception e) {
      return null;
    }
  }

  public final void speakTime(int hours, int minutes, int volume,
      boolean chime, boolean cuckoo) {
    this.volume = volume;
    Vector clips = new Vector();
    // Hour 0 is spoken with the zero clip and the form-3 hour word.
    if (hours == 0) {
      clips.addElement("/voice/" + zeroClips[0] + ".mp3");
      clips.addElement("/voice/" + pickUnitWord(1, hours) + ".mp3");
    } else {
      addNumberClips(clips, hours, 0);
      clips.addElement("/voice/" + pickUnitWord(1, hours).trim() + ".mp3");
    }

    if (minutes == 0) {
      clips.addElement("/voice/" + connectorClips[0] + ".mp3");
    } else {
      addNumberClips(clips, minutes, 1);
      clips.addElement("/voice/" + pickUnitWord(2, minutes).trim() + ".mp3");
    }

    // Any player still playing is closed before a new one is built.
    stop();
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

    // Folds the hour to a 12-hour count for the cuckoo: 15 gives 3, 0 gives 12, and 12 stays 12.
    int hour = hours > 12 ? hours - 12 : hours;
    hour = hour == 0 ? 12 : hour;
    try {
      if (minutes == 0 && cuckoo) {
        for (int i = 0; i < hour; ++i) {
          clips.insertElementAt("/kuku.mp3", 0);
        }
      }
      if (minutes % 30 == 0 && chime) {
        // This is inserted at the front after the cuckoos, so the chime plays first. It sounds on
        // the hour and on the half hour.
        clips.insertElementAt("/kurant.mp3", 0);
      }

      player = Manager.createPlayer(buildClipStream(clips), "audio/mpeg");
      player.addPlayerListener(this);
      player.realize();
      player.prefetch();

      VolumeControl volumeControl = (VolumeControl) player
          .getControl("VolumeControl");
      if (volumeControl != null) {
        volumeControl.setLevel(this.volume);
      }
      player.start();
    } catch (Exception e) {
    }
  }

  public final void stop() {
    if (player != null) {
      player.close();
      player = null;
    }
  }

  public final void playerUpdate(Player player, String event, Object data) {
    if (event.equals("endOfMedia")) {
      // The listener receives a null player because this one is already closed.
      stop();
      listener.playerUpdate(null, "endOfMedia", null);
    }
  }
}
