import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

/**
 * A Java Sound reader, found before the MP3 reader, that notes the length of each stream it is
 * handed and declines it. The test measures the clips that TimeSpeaker joined with it.
 */
public class ClipCounter extends AudioFileReader {
    static volatile long length;

    public AudioInputStream getAudioInputStream(InputStream stream)
            throws UnsupportedAudioFileException, IOException {
        stream.mark(Integer.MAX_VALUE);
        long count = 0;
        while (stream.read() != -1) {
            count++;
        }
        stream.reset();
        length = count;
        throw new UnsupportedAudioFileException();
    }

    public AudioFileFormat getAudioFileFormat(InputStream stream)
            throws UnsupportedAudioFileException {
        throw new UnsupportedAudioFileException();
    }

    public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException {
        throw new UnsupportedAudioFileException();
    }

    public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException {
        throw new UnsupportedAudioFileException();
    }

    public AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException {
        throw new UnsupportedAudioFileException();
    }

    public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException {
        throw new UnsupportedAudioFileException();
    }
}
