/*
 * Checks the recipe page as the signed-in user: each test has a profile write a recipe through the
 * server's call API, signs the app in, opens the recipe with the intent a notification sends, then
 * acts on the page. Results are checked on screen and in the stored recipe, plan or list rows.
 * draft builds the JSON body used both to create a recipe and to replace a draft later. until
 * waits for the server or the screen after each step that goes through coroutines.
 */
package com.rendalor.recipes

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.rendalor.recipes.data.str
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The recipe page as Miriam sees it, on recipes written on the server first; the screens' coroutines run on the main thread, as on a device. */
class RecipeTest : AppTest(Dispatchers.Main) {
    /**
     * Builds an English, pareve, 2-serving draft: each line and step becomes a {"text": …} object,
     * so lines ["2 eggs"] give [{"text":"2 eggs"}], and an empty list gives an empty array.
     */
    private fun draft(title: String, lines: List<String>, steps: List<String>) =
        """{"title":"$title","language":"en","kosher_type":"pareve","servings_qty":2,"groups":[{"lines":[${lines.joinToString { """{"text":"$it"}""" }}]}],
            "steps":[${steps.joinToString { """{"text":"$it"}""" }}]}"""

    /** As [profile]: a recipe with these lines and steps, published unless [publish] is false; its id. */
    private fun recipe(title: String, lines: List<String>, steps: List<String> = listOf("Mix well."), publish: Boolean = true, profile: String = "david"): String {
        // Signs in on the server as this profile; the first component of the result is the access
        // credential for the calls below.
        val (access) = server.signIn(profile, "$profile@example.com")
        val id = server.call(access, "POST", "/recipes", """{"draft":${draft(title, lines, steps)}}""")["recipe"]!!.jsonObject.str("id")!!
        // Left as a draft when publish is false, which lets the owner open and publish it from the
        // page.
        if (publish) server.call(access, "POST", "/recipes/$id/publish")
        return id
    }

    /** Opens the recipe as a notification's link does. */
    private fun open(id: String) {
        // The intent is sent only once the repository holds the recipe, so the page opens with the
        // recipe loaded.
        until { Graph.repo.recipesById.value.containsKey(id) }
        compose.runOnUiThread {
            MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }
                .invoke(compose.activity, Intent().putExtra("kind", "recipe").putExtra("id", id))
        }
    }

    /**
     * Scrolls the first scrollable container until a node with this text is composed; lazy content
     * below the screen is not in the tree before that, so see alone would not find it.
     */
    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(text))

    /**
     * The stored recipe row; it throws if the recipe is absent.
     */
    private fun stored(id: String) = server.get("recipe", id)!!

    @Test
    fun aRecipeOpensWithItsTitleIngredientsAndSteps() {
        val id = recipe("Semolina cake", listOf("1 cup semolina", "2 eggs"), listOf("Whisk the eggs.", "Bake for 30 minutes."))
        signIn()
        open(id)
        see("Semolina cake")
        scrollTo("1 cup semolina")
        see("1 cup semolina")
        scrollTo("Bake for 30 minutes.")
        see("30 minutes")
    }

    @Test
    fun doublingTheServingsDoublesAQuantity() {
        val id = recipe("Lemonade", listOf("1 cup sugar", "3 lemons"))
        signIn()
        open(id)
        scrollTo("1 cup sugar")
        tap("+")
        tap("+")
        // Each + adds one serving: 2 → 3 → 4 servings, a factor of 2, so 1 cup of sugar reads 2
        // cup.
        see("2 cup sugar")
        // scrollTo fails when no node has this text, so it also checks that 3 lemons became 6.
        scrollTo("6 lemons")
    }

    @Test
    fun theBookmarkTogglesAndSurvivesASync() {
        val id = recipe("Chicken soup", listOf("1 chicken"))
        signIn()
        open(id)
        until { compose.onAllNodesWithContentDescription("Save").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("Save")[0].performClick()
        // The server lists users who saved the recipe in "_saved"; items are compared on their
        // JSON form, so the quotes are part of the match.
        until { (stored(id)["_saved"] as? JsonArray).orEmpty().any { it.toString() == "\"u_miriam\"" } }
        // After a pull from the server, the page must still show Saved and the repository's flag
        // must be true.
        runBlocking { Graph.repo.pull() }
        until { compose.onAllNodesWithContentDescription("Saved").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(Graph.repo.recipesById.value[id]!!.saved)
    }

    @Test
    fun addingItToThePlanMakesAnEntryOnTheServer() {
        val id = recipe("Shakshuka", listOf("4 eggs"))
        signIn()
        open(id)
        tap("Plan")
        see("Add to the planner")
        tap("Add")
        until {
            // A plan without an entries array counts as empty, so the check keeps polling.
            rows("plan").any { p -> (p["entries"] as? JsonArray).orEmpty().any { (it as JsonObject).str("recipe_id") == id } }
        }
        see("Added to the planner")
    }

    @Test
    fun makeItAtOtherServingsListsScaledLinesAndPutsTheLackingOnesOnAListAndNotTheTickedOnes() {
        val id = recipe("Pancakes", listOf("2 eggs", "1 cup flour", "1 tsp salt"))
        signIn()
        open(id)
        scrollTo("2 eggs")
        tap("+")
        // One + takes the page to 3 servings; tapping the eggs line, now 3 eggs, ticks it so it is
        // left off the list.
        tap("3 eggs")
        scrollTo("Make it")
        tap("Make it")
        // The button waits for the sheet's lines from the server, which are at the page's 3 servings.
        until { compose.onAllNodes(hasText("Add to the list") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        // The pane-title ancestor limits the match to the sheet, where flour at 3 servings reads
        // 1.5 cup (1 cup × 3/2).
        compose.onNode(hasText("1.5 cup flour") and hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.PaneTitle))).assertExists()
        tap("Add to the list")
        see("Added 2 items to the list")
        val items = rows("list").single { it.str("owner_id") == "u_miriam" }["items"]!!.jsonArray.map { it.jsonObject.str("name") }
        // Eggs were ticked, so only flour and salt, in line order, are on the signed-in user's
        // list.
        assertEquals(listOf("flour", "salt"), items)
    }

    @Test
    fun aCommentIsAddedAndDeleted() {
        val id = recipe("Rice pudding", listOf("1 cup rice"))
        signIn()
        open(id)
        scrollTo("Send")
        // Once the page is scrolled to Send, the comment box is the first text field.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("Made it with oat milk")
        tap("Send")
        see("Made it with oat milk")
        // The comment must be stored before Delete is tapped.
        until { (stored(id)["comments"] as? JsonArray).orEmpty().size == 1 }
        tap("Delete")
        until { compose.onAllNodesWithText("Made it with oat milk").fetchSemanticsNodes().isEmpty() }
        // After the delete, the comments array is still there but empty.
        assertEquals(0, stored(id)["comments"]!!.jsonArray.size)
    }

    @Test
    fun theOwnerRemovesTheOriginalAndTheRecipeStays() {
        val id = recipe("Plum jam", listOf("1 kg plums"), profile = "miriam")
        // Adds a stored original's media id to the recipe, so the page offers "Show the original".
        server.put("recipe", id, JsonObject(stored(id) + ("original_media_ids" to JsonArray(listOf(JsonPrimitive("m_scan"))))))
        signIn()
        open(id)
        tap("Show the original")
        see("The original")
        tap("Remove")
        see("Remove the original?")
        // The dialog's confirm button is also labelled Remove; the last match is taken as that
        // button.
        compose.onAllNodesWithText("Remove").onLast().performClick()
        until { stored(id)["original_media_ids"]!!.jsonArray.isEmpty() }
        // The page still shows the recipe after the original is removed.
        see("Make it")
    }

    @Test
    fun publishingShowsAMissingFieldAndThenPublishesTheCompleteDraft() {
        // An unpublished draft owned by the signed-in profile, with no steps.
        val id = recipe("Date spread", listOf("1 kg dates"), steps = emptyList(), publish = false, profile = "miriam")
        signIn()
        open(id)
        scrollTo("Publish to the library")
        tap("Publish to the library")
        tap("Publish")
        see("Missing: steps")
        // The failed attempt leaves no published version.
        assertTrue(stored(id)["published"] == null)
        val (access) = server.signIn("miriam", "miriam@example.com")
        // Completes the draft on the server with one step while the page stays open; the next
        // Publish tap must then succeed.
        server.call(access, "PUT", "/recipes/$id/draft", """{"draft":${draft("Date spread", listOf("1 kg dates"), listOf("Cook the dates down."))}}""")
        tap("Publish")
        see("Published")
        // The published version carries the draft's title.
        assertEquals("Date spread", stored(id)["published"]!!.jsonObject.str("title"))
    }
}
