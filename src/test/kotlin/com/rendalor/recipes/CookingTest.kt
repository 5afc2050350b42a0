/*
 * Checks cooking mode together with timers through the real app. A recipe is created and published
 * through the repository and pulled, and timers and sessions are started through Graph, so each
 * test taps bubbles and steps and reads what the cooking screen, the alarms, the notifications and
 * the timers list show. The first tests cover where a timer or session bubble opens; the last one
 * follows a timer from its step to its alarm, its notification and its cancellation.
 */
package com.rendalor.recipes

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.rendalor.recipes.cooking.TimerReceiver
import com.rendalor.recipes.data.str
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CookingTest : AppTest() {
    /** Miriam's published shakshuka for 4: three lines and three steps, two of them with a timer. */
    private fun shakshuka(): String = runBlocking {
        // Four servings, three lines and three steps; the first two steps name a duration in
        // minutes.
        val draft = """{"draft":{"title":"Shakshuka","language":"en","servings_qty":4,"kosher_type":"pareve",
            "groups":[{"lines":[{"text":"2 onions"},{"text":"6 eggs"},{"text":"1 tsp salt"}]}],
            "steps":[{"text":"Fry the onions for 10 minutes."},{"text":"Crack the eggs over the onions and cover for 5 minutes."},
            {"text":"Season with the salt and serve."}]}}"""
        val id = Graph.repo.call("POST", "/recipes", draft)["recipe"]!!.jsonObject.str("id")!!
        Graph.repo.call("POST", "/recipes/$id/publish")
        // Pulling puts the published recipe in the local data before any screen opens it.
        Graph.repo.pull()
        id
    }

    /**
     * True when no node has exactly this text.
     */
    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    @Test
    fun opensAtTheTimersServingsAndStepWithTheLinesThatStepUses() {
        signIn()
        val id = shakshuka()
        // With 8.0 against the recipe's 4 servings the quantities double, which the lines checked
        // below rely on.
        Graph.timers.start("Eggs", 300, "Shakshuka", id, 2, 8.0, true)
        tap("E")
        see("Crack the eggs over the onions and cover for 5 minutes.")
        see("In this step")
        // Step 2 uses the onions and the eggs: 2 onions ×2 gives 4 and 6 eggs ×2 gives 12. Salt
        // belongs only to step 3, so its doubled line must be absent.
        see("· 4 onions")
        see("· 12 eggs")
        assertTrue(gone("· 2 tsp salt"))
    }

    @Test
    fun leavingAndTappingTheSessionBubbleReturnsToTheSamePage() {
        signIn()
        val id = shakshuka()
        Graph.timers.start("Onions", 600, "Shakshuka", id, 1, null, true)
        tap("O")
        see("Fry the onions for 10 minutes.")
        tap("Next")
        see("Crack the eggs over the onions and cover for 5 minutes.")
        compose.onNodeWithContentDescription("Back").performClick()
        tap("S")
        see("Crack the eggs over the onions and cover for 5 minutes.")
        assertTrue(gone("Fry the onions for 10 minutes."))
        // The session keeps the page it was left on: page 2 after one Next from step 1.
        assertEquals(2, Graph.cooking.current.value?.page)
    }

    @Test
    fun aSecondTimerOfTheSessionsRecipeKeepsItsOwnBubbleBesideTheSession() {
        signIn()
        val id = shakshuka()
        Graph.cooking.update(id, "Shakshuka", 1, 3, null)
        Graph.timers.start("Onions", 600, "Shakshuka", id, 1, null, true)
        Graph.timers.start("Eggs", 300, "Shakshuka", id, 2, null, true)
        see("S")
        tap("E")
        see("Crack the eggs over the onions and cover for 5 minutes.")
    }

    @Test
    fun timerStartedFromAStepFiresNotifiesWithItsStepAndShowsDoneOnTheTimersScreenUntilCancelled() {
        signIn()
        val id = shakshuka()
        Graph.cooking.update(id, "Shakshuka", 1, 3, null)
        tap("S")
        tap("10 minutes")
        tap("Start the timer")
        see("Timer started")
        val timer = Graph.timers.all.value.single()
        assertEquals(id to 1, timer.recipeId to timer.step)

        val alarms = shadowOf(Graph.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Fires the only alarm whose intent targets TimerReceiver; single fails if there is none
        // or more than one.
        alarms.fireAlarm(alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.component?.className == TimerReceiver::class.java.name })
        // Runs the main-thread work the receiver posted, so the notification exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val done = shadowOf(Graph.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        // The tapped "10 minutes" from the step's text became the timer's label and the
        // notification's title.
        assertEquals("10 minutes", done.extras.getString("android.title"))
        // The notification's tap intent names the timer by kind and id.
        assertEquals("timer" to timer.id, shadowOf(done.contentIntent).savedIntent.let { it.getStringExtra("kind") to it.getStringExtra("id") })

        compose.onNodeWithContentDescription("Back").performClick()
        tap("Me")
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText("Timers"))
        tap("Timers")
        // Both texts must match the same node, so the step line and "Done" have to sit in one row.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Shakshuka · step 1") and hasText("Done")).fetchSemanticsNodes().size == 1 }
        compose.onNodeWithContentDescription("Cancel").performClick()
        see("No timers")
        // The repository list must also empty, not only the screen.
        compose.waitUntil(5_000) { Graph.timers.all.value.isEmpty() }
    }
}
