/*
 * Plain JUnit checks of two AudioFiles rules. formatDuration turns a millisecond string into mm:ss
 * below an hour and hh:mm:ss from an hour on, with hours not wrapped at 24, and an empty string
 * for non-numeric input. hasInvalidChars flags each listed character.
 */
package com.syrafen.mp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.AudioFiles;

public class AudioFilesRulesTest {

    private final AudioFiles.Companion files = AudioFiles.Companion;

    @Test
    public void formatsDurationsAndFindsInvalidCharacters() {
        assertEquals("02:05", files.formatDuration("125000"));
        assertEquals("59:59", files.formatDuration("3599999"));
        assertEquals("01:00:00", files.formatDuration("3600000"));
        assertEquals("26:01:05", files.formatDuration("93665000"));
        assertEquals("", files.formatDuration("12s"));

        assertFalse(files.hasInvalidChars("My song (1) - live.final"));
        for (String c : new String[] {"/", "<", ">", "*", "|", "¿", "¡", ":", "?", "$"}) {
            assertTrue(c, files.hasInvalidChars("a" + c + "b"));
        }
    }
}
