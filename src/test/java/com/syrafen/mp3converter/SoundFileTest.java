package com.syrafen.mp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.syrafen.mp3converter.utils.CheapAAC;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.SoundFile;

/** SoundFile.create picks its reader by the extension; the others throw, so the player falls back. */
@RunWith(RobolectricTestRunner.class)
public class SoundFileTest {

    @Test
    public void aacAndM4aAreDecodedAndOtherFilesThrow() throws Exception {
        for (String name : new String[] {"a.aac", "b.M4A"}) {
            File file = file(name);
            PlayAudioTest.addAacTrack(file, 1);
            SoundFile sound = SoundFile.create(file.getPath(), null);
            assertTrue(sound instanceof CheapAAC);
            // 8000 decoded samples make 8 frames of 1024, the last one partly filled.
            assertEquals(8, sound.getNumFrames());
            assertEquals(8000, sound.getSampleRate());
        }
        assertThrows(IOException.class, () -> SoundFile.create(file("c.mp3").getPath(), null));
        // An .m4a without an audio track fails in its reader with that error.
        IOException noTrack = assertThrows(IOException.class, () -> SoundFile.create(file("d.m4a").getPath(), null));
        assertTrue(noTrack.getMessage(), noTrack.getMessage().startsWith("No audio track found in "));
    }

    private static File file(String name) throws IOException {
        File file = new File(TestSupport.app().getCacheDir(), name);
        Files.write(file.toPath(), new byte[1000]);
        return file;
    }
}
