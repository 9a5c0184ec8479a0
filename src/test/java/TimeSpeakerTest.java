/*
 * Checks TimeSpeaker's choice of word form and the clips it joins for a time. word calls the
 * private static pickUnitWord by reflection. joined predicts a byte length from the resource
 * files' sizes, and ClipCounter records the length of the stream that the host player receives, so
 * the two can be compared.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Test;

public class TimeSpeakerTest {

    private static String word(int unitType, int number) throws Exception {
        Method pick = TimeSpeaker.class.getDeclaredMethod("pickUnitWord", int.class, int.class);
        // setAccessible is needed because pickUnitWord is private, and invoke with a null target
        // requires it to be static.
        pick.setAccessible(true);
        return (String) pick.invoke(null, unitType, number);
    }

    @Test
    public void theWordFormFollowsTheLastDigits() throws Exception {
        // Type 1 gives the h words and type 2 the m words. Numbers ending in 1 but not 11 take the
        // 1 form, endings 2 to 4 take the 2 form, and 11 to 14, 0 and the rest take the 5 form.
        assertEquals("1h", word(1, 1));
        assertEquals("1h", word(1, 21));
        assertEquals("2h", word(1, 2));
        assertEquals("2h", word(1, 4));
        assertEquals("2m", word(2, 23));
        assertEquals("5m", word(2, 11));
        assertEquals("5m", word(2, 14));
        assertEquals("5h", word(1, 0));
        assertEquals("5m", word(2, 5));
        assertEquals("5m", word(2, 20));
        assertEquals("5m", word(2, 45));
    }

    /**
     * The bytes of the cuckoo calls and the clips, each followed by the silence clip, as the host's
     * player gets them.
     */
    private static long joined(int cuckoos, String... clips) throws Exception {
        // Each cuckoo call, like each clip, is followed by one silence clip.
        long length = cuckoos * (size("/kuku.mp3") + size("/silent.mp3"));
        for (String clip : clips) {
            length += size(clip) + size("/silent.mp3");
        }
        return length;
    }

    private static long size(String resource) throws Exception {
        // This reads the size from a file path, so the resources must lie on disk rather than
        // inside a jar.
        return new File(TimeSpeaker.class.getResource(resource).toURI()).length();
    }

    @Test
    public void hourZeroTheCuckooCountAndTheChime() throws Exception {
        Phone.start();
        // The listener ignores every event, so endOfMedia never starts a repeat.
        TimeSpeaker speaker = new TimeSpeaker((player, event, data) -> { });
        // At 0:00 with the cuckoo on, there are 12 calls and no kurant clip, because the chime is
        // off.
        speaker.speakTime(0, 0, 50, false, true);
        assertEquals(joined(12, "/voice/0.mp3", "/voice/5h.mp3", "/voice/eq.mp3"),
                ClipCounter.length);
        // At 13:00 there is one cuckoo call, plus the kurant clip because the chime is on.
        speaker.speakTime(13, 0, 50, true, true);
        assertEquals(joined(1, "/kurant.mp3", "/voice/13.mp3", "/voice/5h.mp3", "/voice/eq.mp3"),
                ClipCounter.length);
        speaker.speakTime(13, 30, 50, true, true);
        // At 13:30 the chime still plays but the cuckoo does not.
        assertEquals(joined(0, "/kurant.mp3", "/voice/13.mp3", "/voice/5h.mp3", "/voice/30.mp3",
                "/voice/5m.mp3"), ClipCounter.length);
        speaker.speakTime(13, 31, 50, true, true);
        // At 13:31 there is neither chime nor cuckoo, and the minutes are joined from 30 and 1a.
        assertEquals(joined(0, "/voice/13.mp3", "/voice/5h.mp3", "/voice/30.mp3", "/voice/1a.mp3",
                "/voice/1m.mp3"), ClipCounter.length);
        speaker.stop();
    }
}
