/*
 * Checks that a `HandsFree` whose command callback pauses it does not start listening again until
 * `resume`. It also checks that `stop` while paused still destroys the recognizer. Time moves only
 * when the main looper is idled, and the recognizer is Robolectric's shadow, so a new listen shows
 * up as a new recognizer intent.
 */
package com.rendalor.recipes.voice

import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class HandsFreeTest {
    /**
     * Advances the main looper's clock by `ms` and runs the tasks that fall due.
     */
    private fun runMainFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun aCommandThatPausesKeepsListeningOffUntilResumeAndStopStillEndsAPause() {
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true)
        lateinit var hands: HandsFree
        // `lateinit` lets the callback refer to `hands` while it is being built. Any recognized
        // command pauses it.
        hands = HandsFree(ApplicationProvider.getApplicationContext(), "en") { hands.pause() }
        hands.start()
        runMainFor(10)
        val rec = Shadow.extract<ShadowSpeechRecognizer>(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // The intent of the first listen. The same instance after one second means no new listen
        // began.
        val heard = rec.lastRecognizerIntent
        // "next" is a command, so the callback fires and pauses `hands`.
        rec.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("next")) })
        runMainFor(1_000)
        assertSame(heard, rec.lastRecognizerIntent)
        hands.resume()
        runMainFor(1_000)
        // After `resume` a new listen must have started with a new intent.
        assertNotSame(heard, rec.lastRecognizerIntent)

        hands.pause()
        hands.stop()
        runMainFor(10)
        // `stop` must destroy the recognizer even though `hands` was paused.
        assertTrue(rec.isDestroyed)
    }
}
