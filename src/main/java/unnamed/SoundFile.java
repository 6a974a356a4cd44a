package unnamed;

import com.syrafen.mp3converter.utils.CheapAAC;

import java.io.File;
import java.io.IOException;

/**
 * A decoded sound file: one gain value per frame of samplesPerFrame() samples. create picks the
 * reader for the file's extension among the project's readers.
 */
public abstract class SoundFile {

    public interface ProgressListener {
        /**
         * Called with the fraction read so far; returning false stops the reading.
         */
        boolean reportProgress(double fractionComplete);
    }

    public interface Factory {
        SoundFile create();

        String[] getSupportedExtensions();
    }

    private static final Factory[] FACTORIES = {CheapAAC.getFactory()};

    protected File file;
    protected ProgressListener progressListener;

    public abstract int getNumFrames();

    public abstract int[] getFrameGains();

    public abstract int getSampleRate();

    public abstract void readFile(File inputFile) throws IOException;

    public abstract int samplesPerFrame();

    /**
     * Throws when no reader takes the file's extension, or when the reader fails.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        File inputFile = new File(path);
        String name = inputFile.getName().toLowerCase();
        String extension = name.substring(name.lastIndexOf('.') + 1);
        for (Factory factory : FACTORIES) {
            for (String supported : factory.getSupportedExtensions()) {
                if (supported.equals(extension)) {
                    SoundFile soundFile = factory.create();
                    soundFile.progressListener = listener;
                    soundFile.readFile(inputFile);
                    return soundFile;
                }
            }
        }
        throw new IOException("No reader for " + path);
    }
}
