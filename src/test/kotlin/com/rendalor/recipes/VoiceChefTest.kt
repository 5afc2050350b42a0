/*
 * Exercises the voice chef end to end. A recipe is created and published through `Graph.repo`, and
 * cooking is set to its first step. The chef is then turned on by tap until it reports listening.
 * The tests then check the session setup the server recorded. They drive the session by speech
 * (`say`, `hear`) and check the pager, a timer, sleep and the reported seconds. A budget refusal
 * must leave the chef asleep with its error. The `@Before` hook gives every test a silent,
 * real-paced microphone.
 */
package com.rendalor.recipes

import com.rendalor.recipes.data.str
import com.rendalor.recipes.stubs.hear
import com.rendalor.recipes.stubs.num
import com.rendalor.recipes.stubs.o
import com.rendalor.recipes.stubs.objs
import com.rendalor.recipes.stubs.s
import com.rendalor.recipes.voice.Chef
import com.rendalor.recipes.voice.GeminiLive
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowAudioRecord

class VoiceChefTest : AppTest() {
    /** The kitchen's microphone gives silence, at the pace a real one does (16-bit mono at 16 kHz). */
    @Before
    fun quietMicrophone() = ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        // The read rate for 16-bit mono at 16 kHz is 32 bytes per millisecond. So sleeping
        // `sizeInBytes / 32` ms paces reads like live capture: a 3200-byte read sleeps 100 ms.
        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            Thread.sleep(sizeInBytes / 32L)
            return sizeInBytes
        }
    })

    /** A published two-step shakshuka; gives its id. */
    private fun shakshuka() = runBlocking {
        // The two line texts and two step texts here are the exact strings the system-text
        // assertions below look for.
        val draft = """{"draft":{"title":"Shakshuka","language":"en","servings_qty":4,"kosher_type":"pareve","groups":[{"lines":[{"text":"2 onions"},{"text":"6 eggs"}]}],
                "steps":[{"text":"Fry the onions."},{"text":"Crack the eggs over the onions."}]}}"""
        // The new id comes from the `recipe.id` of the POST response. The recipe is then published
        // and pulled, so it is in the local data before cooking starts.
        Graph.repo.call("POST", "/recipes", draft)["recipe"]!!.jsonObject.str("id")!!
            .also { Graph.repo.call("POST", "/recipes/$it/publish"); Graph.repo.pull() }
    }

    /** Miriam cooks the shakshuka at step 1 and turns the chef on by tap; gives its session once it listens. */
    private fun chefOn(): GeminiLive {
        signIn()
        // The 1 and 2 match the "step 1 of 2" that the system text is expected to contain.
        Graph.cooking.update(shakshuka(), "Shakshuka", 1, 2, null)
        tap("S")
        see("Fry the onions.")
        tap("Only by tap")
        see("The chef is listening", substring = true)
        // The `!!` fails the test if no session is set by the time the listening text shows.
        return Chef.session.value!!
    }

    @Test
    fun turningTheChefOnOpensASessionWithTheRecipeInItsSystemText() {
        chefOn()
        // Reads the last setup the server recorded. The path is `systemInstruction.parts[0].text`,
        // and `single` fails if there is more than one part.
        val system = server.voiceSetups.last().o("systemInstruction")!!.objs("parts").single().s("text")!!
        assertTrue(system, "RECIPE: Shakshuka. INGREDIENTS (already scaled): 2 onions; 6 eggs" in system)
        assertTrue(system, "2. Crack the eggs over the onions." in system && "Her screen shows step 1 of 2" in system)
    }

    @Test
    fun toolCallsFromTheSessionMoveThePagerAndStartATimer() {
        val live = chefOn()
        live.say("Go to step 2", true)
        see("Crack the eggs over the onions.")
        live.say("Start a timer of 300 seconds called \"Eggs\"", true)
        // The timer arrives asynchronously from the tool call. The check therefore polls for up to
        // 5 s, reading the timers on the UI thread once it is idle.
        compose.waitUntil(5_000) { compose.runOnIdle { Graph.timers.all.value.isNotEmpty() } }
        val timer = Graph.timers.all.value.single()
        // 300 seconds becomes 300_000 ms. The timer is tied to step 2 because the pager was moved
        // there just before.
        assertEquals(listOf("Eggs", 300_000L, 2), listOf(timer.label, timer.totalMs, timer.step))
    }

    @Test
    fun stopChefPutsItToSleepAndTheSessionsTimeIsReported() {
        chefOn()
        server.hear("Stop chef")
        see("The chef is asleep · tap to wake")
        assertNull(Chef.session.value)
        // The session's time is reported after it closes. The test therefore waits up to 5 s for
        // `used_seconds` in the app/voice row to reach at least one.
        compose.waitUntil(5_000) { (server.get("app", "voice")?.num("used_seconds") ?: 0.0) >= 1.0 }
    }

    @Test
    fun aSessionStoppedBeforeItsTokenCameOpensNoSocket() {
        signIn()
        // The count is read under a lock on `server`, like the count it is compared with after the
        // wait.
        val setups = synchronized(server) { server.voiceSetups.size }
        val live = GeminiLive(Graph.app, "Cook with me", emptyList()) {}
        live.start()
        live.stop()
        // Leaves 1.5 s for a token answer that arrives after `stop` to open a socket, if the code
        // allowed it.
        Thread.sleep(1_500)
        assertEquals(GeminiLive.State.Closed, live.state.value)
        assertEquals(setups, synchronized(server) { server.voiceSetups.size })
    }

    @Test
    fun aRefusedSessionLeavesTheChefAsleepWithItsError() {
        // A budget cap of zero makes the server refuse the session. The `finally` block restores a
        // cap of 5.0 even when an assertion fails.
        server.put("app", "voice", buildJsonObject { put("cap_usd", 0.0); put("used_seconds", 0) })
        try {
            signIn()
            Graph.cooking.update(shakshuka(), "Shakshuka", 1, 2, null)
            tap("S")
            tap("Only by tap")
            see("The chef didn't connect · tap to try again")
            // The chef must end asleep, with the server's error code kept as `lastError`.
            assertEquals(Chef.Mode.Asleep to "voice_budget", Chef.mode.value to Chef.lastError.value)
        } finally {
            server.put("app", "voice", buildJsonObject { put("cap_usd", 5.0); put("used_seconds", 0) })
        }
    }
}
