/*
 * Checks that `stop` followed by `start` on a `WakeListener` leaves exactly one capture loop
 * reading the microphone. A shadow microphone records which threads read from it. After a restart,
 * the set is cleared once the loops have settled, and the threads that read during the final 300
 * ms are counted.
 */
package com.rendalor.recipes.voice

import java.util.concurrent.ConcurrentHashMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class WakeListenerTest {
    @Test
    fun aStopAndStartLeavesOneCaptureLoopOnTheMicrophone() {
        // Each capture loop stays on its own thread; the microphone gives silence at a real one's pace.
        val readers = ConcurrentHashMap.newKeySet<Thread>()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                readers += Thread.currentThread()
                // Each read takes 30 ms, like a live microphone, so a running loop reads several
                // times in 300 ms.
                Thread.sleep(30)
                return sizeInShorts
            }
        })
        val wake = WakeListener {}
        wake.start()
        Thread.sleep(300)
        wake.stop()
        wake.start()
        Thread.sleep(300)
        // Cleared only after the restart has settled. A loop left from the first start would then
        // add a second thread before the count.
        readers.clear()
        Thread.sleep(300)
        wake.stop()
        assertEquals(1, readers.size)
    }
}
