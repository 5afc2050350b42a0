/*
 * Drives the recipe editor through the Compose test rule, with the screens' coroutines on the main
 * dispatcher, and checks the outcome in the server's sync rows or in LocalDrafts. Editor fields
 * are found by their position among text-input nodes, a blank editor is opened from the Create
 * menu, and recipeNamed polls the owner's sync until a recipe with a given draft title appears.
 * The tests cover creating a recipe, a save against a revision changed elsewhere, restoring
 * unsaved local edits, tag suggestions, and setting the kosher type from the review of a Drive
 * import.
 */
package com.rendalor.recipes

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.screens.LocalDrafts
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Test

/** The recipe editor, "In the works" and the Drive review; the screens' coroutines run on the main thread, as on a device. */
class EditorTest : AppTest(Dispatchers.Main) {
    /** The editor's text fields in order: 0 title, 2 description, 6 cook, 10 the first group's lines, 11 steps. */
    private fun field(i: Int) = compose.onAllNodes(hasSetTextAction())[i]

    /** Taps [text] once scrolled into view. */
    private fun scrollTap(text: String) = see(text).performScrollTo().performClick()

    /** The back arrow of the one screen shown. */
    private fun back() {
        // onNodeWithContentDescription fails when more than one node matches, so this waits until
        // a screen change has left exactly one Back arrow.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Back").fetchSemanticsNodes().size == 1 }
        compose.onNodeWithContentDescription("Back").performClick()
    }

    /** A new recipe through the home screen's Create menu. */
    private fun newRecipe() {
        compose.onNodeWithContentDescription("Create").performClick()
        tap("New recipe")
        // The steps placeholder confirms the editor is open before anything is typed into it.
        see("Steps, one per line")
    }

    /** The recipe whose draft is called [title], as the server's sync gives it to its owner. */
    private fun recipeNamed(title: String): JsonObject {
        // A separate server session as the owner, independent of the app's own, used only to read
        // sync.
        val (token, _) = server.signIn("miriam", "miriam@example.com")
        // Keeps recipe rows and returns the first whose draft title matches; rows with no draft
        // object fail the safe cast and are skipped.
        fun find() = server.call(token, "GET", "/sync")["rows"]!!.jsonArray.map { it.jsonObject }
            .filter { it.str("entity") == "recipe" }.map { it["data"]!!.jsonObject }
            .firstOrNull { (it["draft"] as? JsonObject)?.str("title") == title }
        // The save reaches the server asynchronously, so this polls until the row exists before
        // the second find() reads it.
        until { find() != null }
        return find()!!
    }

    /**
     * Writes a recipe row straight into the server from JSON text, ready before the app signs in
     * and syncs.
     */
    private fun seed(id: String, recipe: String) = server.put("recipe", id, Json.parseToJsonElement(recipe).jsonObject)

    @Test
    fun newRecipeReachesTheServerWithItsGroupsAndStepsAndShowsInTheWorks() {
        signIn()
        tap("Me")
        scrollTap("In the works")
        tap("+ New")
        see("Steps, one per line")
        field(0).performTextInput("Shakshuka")
        // Index 10 is the first ingredient group; the newline should split the text into two
        // lines.
        field(10).performTextInput("4 eggs\n2 tomatoes")
        field(11).performTextInput("Fry the tomatoes\nAdd the eggs")
        tap("Save")
        val draft = recipeNamed("Shakshuka")["draft"]!!.jsonObject
        // single() fails if the editor made more than one group; the lines must keep their input
        // order.
        assertEquals(listOf("4 eggs", "2 tomatoes"), draft["groups"]!!.jsonArray.single().jsonObject["lines"]!!.jsonArray.map { it.jsonObject.str("text") })
        assertEquals(listOf("Fry the tomatoes", "Add the eggs"), draft["steps"]!!.jsonArray.map { it.jsonObject.str("text") })
        // The save opens the recipe's page; back from it stands In the works
        see("Make it")
        back()
        see("My drafts")
        see("Shakshuka")
    }

    @Test
    fun saveOnAStaleRevisionAsksAndSaveMineWins() {
        // Seeded with draft revision v_cake, which the editor loads before the server's draft is
        // changed behind it.
        seed("r_cake", """{"owner_id":"u_miriam","draft":{"id":"v_cake","recipe_id":"r_cake","title":"Honey cake"}}""")
        signIn()
        tap("Me")
        scrollTap("In the works")
        tap("Honey cake")
        // Edit may lie below the visible part of the recipe page, so the first scrollable list is
        // scrolled to it.
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText("Edit"))
        tap("Edit")
        see("Edit recipe")
        // Meanwhile, on her other phone
        val (other, _) = server.signIn("miriam", "miriam@example.com")
        // Changes the server's draft from a second session after the editor has loaded, so the
        // editor's revision is now stale.
        server.call(other, "PUT", "/recipes/r_cake/draft", """{"draft":{"title":"Honey cake (theirs)"}}""")
        field(0).performTextReplacement("Honey cake (mine)")
        tap("Save")
        // Matched as a substring because the shown message is longer than this sentence.
        see("The recipe changed on another phone", substring = true)
        tap("Save mine")
        // Save mine must overwrite the other session's title; polled because the save runs
        // asynchronously.
        until { (server.get("recipe", "r_cake")!!["draft"] as JsonObject).str("title") == "Honey cake (mine)" }
    }

    @Test
    fun unsavedChangesAreOfferedBackOnReturn() {
        signIn()
        newRecipe()
        field(0).performTextInput("Grandma's kugel")
        // Waits for the local save under the "new" key before leaving, so the return has a draft
        // to restore.
        until { LocalDrafts.load(Graph.app, "new")?.v?.title == "Grandma's kugel" }
        back()
        newRecipe()
        see("Your unsaved changes are back")
        see("Grandma's kugel")
    }

    @Test
    fun suggestTagsFillsTheCategoriesAndTimes() {
        signIn()
        newRecipe()
        field(0).performTextInput("Winter soups")
        // A step naming a duration; the suggestion is expected to fill field 6, the cook time,
        // with 25.
        field(11).performTextInput("Simmer for 25 minutes")
        scrollTap("Suggest tags")
        see("Suggestion only", substring = true)
        field(6).assertTextEquals("25")
        // The suggested category is checked in the local draft, which must hold exactly cat_soups.
        until { LocalDrafts.load(Graph.app, "new")?.cats == listOf("cat_soups") }
    }

    @Test
    fun driveImportKosherTypeIsSavedFromTheReview() {
        // A published Drive import with servings_qty marked uncertain; the review is expected to
        // show a Note.
        seed("r_drive", """{"owner_id":"u_miriam","source_kind":"drive","published":{"id":"v_drive","recipe_id":"r_drive",
            "title":"Cheese blintzes","state":"published","uncertain":["servings_qty"]}}""")
        signIn()
        tap("Me")
        scrollTap("Your Drive recipes")
        see("Cheese blintzes")
        see("Note")
        tap("Dairy")
        // The chosen kosher type lands on the published revision, not on a draft.
        until { (server.get("recipe", "r_drive")!!["published"] as JsonObject).str("kosher_type") == "dairy" }
    }
}
