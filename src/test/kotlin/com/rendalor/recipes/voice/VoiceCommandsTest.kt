/*
 * Fixes what `VoiceCommands.parse` and `isStop` return for English and Hebrew phrases. Short
 * phrases map to step commands, while longer phrases and punctuation-only input give null. A wake
 * word keeps the words after it. A stop phrase counts only on its own.
 */
package com.rendalor.recipes.voice

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class VoiceCommandsTest {
    @Test
    fun shortPhrasesMapToStepCommands() {
        // The trailing "!" is ignored.
        assertEquals(VoiceCommand.Next, VoiceCommands.parse("Next!"))
        assertEquals(VoiceCommand.Next, VoiceCommands.parse("שלב הבא"))
        // "תחזור אחורה" holds read's "תחזור" but is Back.
        assertEquals(VoiceCommand.Back, VoiceCommands.parse("תחזור אחורה"))
        assertEquals(VoiceCommand.Read, VoiceCommands.parse("repeat"))
        assertEquals(VoiceCommand.Ready, VoiceCommands.parse("I'm ready"))
    }

    @Test
    fun questionsAndEmptyInputAreNotCommands() {
        assertNull(VoiceCommands.parse("can I replace the flour with oatmeal"))
        // Begins with "next" yet gives null, so a command must be the whole phrase.
        assertNull(VoiceCommands.parse("next one please"))
        assertNull(VoiceCommands.parse(" ?! "))
    }

    @Test
    fun wakeWordKeepsTheRestAndStopIsSeparate() {
        // "Hey", the comma and the trailing "?" are dropped, leaving only the rest of the
        // sentence.
        assertEquals(VoiceCommand.Wake("how long now"), VoiceCommands.parse("Hey chef, how long now?"))
        // The wake word alone gives `Wake` with empty text.
        assertEquals(VoiceCommand.Wake(""), VoiceCommands.parse("שף"))
        assertTrue(VoiceCommands.isStop("chef, stop"))
        assertTrue(VoiceCommands.isStop("לך לישון"))
        // "stop" inside a longer phrase is not a stop.
        assertFalse(VoiceCommands.isStop("stop the mixer"))
    }
}
