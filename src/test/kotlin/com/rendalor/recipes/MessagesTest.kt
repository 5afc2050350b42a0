/*
 * Drives the messaging screens against the server: each test signs in, taps through the UI by
 * visible text, then polls the server's question or recipe rows until the action is stored there,
 * and finally checks what the screen shows. openRecipe has a second account create and publish a
 * recipe through direct server calls. It then signs the app in, waits for the local repository to
 * hold that recipe, and delivers the intent a notification would. Each poll calls
 * compose.waitForIdle inside waitUntil, so the screens' coroutines can progress between checks.
 */
package com.rendalor.recipes

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.rendalor.recipes.data.str
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The screens' coroutines run on the main thread, as on a device, so that a screen opened after a
 * request opens there; a wait on the server lets them run while it polls.
 */
class MessagesTest : AppTest(Dispatchers.Main) {
    /** Noa's published recipe [title], opened as a notification's link does; its id. */
    private fun openRecipe(title: String): String {
        // The first component of the sign-in result is used as the access credential for the
        // direct calls below, so the recipe is authored by this account and not by the one the app
        // signs in as.
        val (access) = server.signIn("noa", "noa@example.com")
        val draft = """{"title":"$title","language":"en","kosher_type":"pareve","groups":[{"lines":[{"text":"2 eggs"}]}],"steps":[{"text":"Mix well."}]}"""
        // The create response nests the new recipe under "recipe"; its id is needed for the
        // publish call, for the wait on the repository and for the intent.
        val id = server.call(access, "POST", "/recipes", """{"draft":$draft}""")["recipe"]!!.jsonObject.str("id")!!
        server.call(access, "POST", "/recipes/$id/publish")
        signIn()
        // The intent is sent only once the repository holds the id, so the recipe screen never
        // opens for an id the app has not loaded yet.
        compose.waitUntil(10_000) { Graph.repo.recipesById.value.containsKey(id) }
        compose.runOnUiThread {
            // onNewIntent is reached by reflection with isAccessible set and is run on the UI
            // thread, so the activity handles the extras kind=recipe and id as it does when a
            // notification reopens it.
            MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }
                .invoke(compose.activity, Intent().putExtra("kind", "recipe").putExtra("id", id))
        }
        see(title)
        return id
    }

    /**
     * Returns the text of each message in a question row, in order; callers compare it with an
     * exact list, so an extra or reordered message fails the check.
     */
    private fun texts(q: JsonObject) = q["messages"]!!.jsonArray.map { it.jsonObject.str("text") }

    @Test
    fun aMessageSentInAChatReachesTheServerShowsInTheThreadAndPreviewsInItsRow() {
        signIn()
        tap("Me")
        tap("Messages")
        tap("David")
        // The chat's only text field is found by its set-text action, not by a label.
        compose.onNode(hasSetTextAction()).performTextInput("Is the soup pareve?")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.waitUntil(10_000) {
            compose.waitForIdle()
            rows("question").any { q ->
                q.str("to_user_id") == "u_david" && q["messages"]!!.jsonArray.any { it.jsonObject.str("text") == "Is the soup pareve?" }
            }
        }
        see("Is the soup pareve?")
        // Goes back from the thread; the thread counts as left once no "Attach a recipe" control
        // remains, and the second see checks that the chat's row previews the sent text.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Attach a recipe").fetchSemanticsNodes().isEmpty() }
        see("Is the soup pareve?")
    }

    @Test
    fun aQuestionAskedFromARecipeIsCreatedOnTheServerAndOpensItsChat() {
        val id = openRecipe("Honey cake")
        tap("Ask")
        tap("David")
        see("What would you like to ask?").performTextInput("How much honey?")
        tap("Send")
        compose.waitUntil(10_000) {
            compose.waitForIdle()
            // Needs a question on this recipe, addressed to u_david, whose messages are exactly
            // the one question typed.
            rows("question").any { it.str("recipe_id") == id && it.str("to_user_id") == "u_david" && texts(it) == listOf("How much honey?") }
        }
        // The chat counts as open once an "Attach a recipe" control appears, the same marker the
        // first test uses to tell the thread from the list.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Attach a recipe").fetchSemanticsNodes().isNotEmpty() }
        see("How much honey?")
    }

    @Test
    fun aRecommendationReachesEachChosenPersonAndIsConfirmed() {
        val id = openRecipe("Apple kugel")
        tap("Recommend")
        tap("David")
        tap("Yoni")
        see("A word from you (optional)").performTextInput("For Shabbos")
        tap("Send the recommendation")
        compose.waitUntil(10_000) {
            compose.waitForIdle()
            // Collects the recipients of every question on this recipe that holds a recommend-kind
            // message with the note; the set must equal both chosen people, so a missing or extra
            // recipient keeps it polling until the timeout.
            rows("question").filter { q -> q.str("recipe_id") == id && q["messages"]!!.jsonArray.any { it.jsonObject.str("kind") == "recommend" && it.jsonObject.str("text") == "For Shabbos" } }
                .map { it.str("to_user_id") }.toSet() == setOf("u_david", "u_yoni")
        }
        see("Recommendation sent")
    }

    @Test
    fun aChefProposalSavedAsADraftOpensThatDraft() {
        openRecipe("Egg salad")
        tap("Ask")
        tap("The assistant")
        see("Ask…").performTextInput("Less eggs?")
        tap("Send")
        tap("Save as a draft")
        see("In the works · only you can see it")
        // The assistant's draft must be owned by the signed-in user, not by the recipe's author;
        // single also fails if more than one ai_draft row exists.
        assertEquals("u_miriam", rows("recipe").single { it.str("source_kind") == "ai_draft" }.str("owner_id"))
    }
}
