/*
 * Checks the library tab, a category page with its ideas, search, and the Saved list, on recipes
 * another account publishes through the server's API before the app signs in. publish() makes a
 * category with English and Hebrew names, creates a recipe in it with the given ingredient lines
 * and publishes it, returning the recipe id. Tests then reach the content through the UI,
 * scrolling the library's list to a tile where needed, and check the server or Graph.repo's state.
 */
package com.rendalor.recipes

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.rendalor.recipes.data.str
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Test

/** The library tab, a category with its ideas, and search, on recipes David publishes on the server. */
class LibraryTest : AppTest() {
    /** As David: a new category [en]/[he] and a published recipe in it with these ingredient lines. */
    private fun publish(title: String, en: String, he: String, vararg lines: String): String {
        // Destructures only the access token from the sign-in pair.
        val (access) = server.signIn("david", "david@example.com")
        val cat = server.call(access, "POST", "/categories", """{"name_en":"$en","name_he":"$he"}""")["category"]!!.jsonObject.str("id")
        val draft = """{"title":"$title","language":"en","kosher_type":"pareve","steps":[{"text":"Cook."}],
            "groups":[{"lines":[${lines.joinToString { """{"text":"$it"}""" }}]}]}"""
        val id = server.call(access, "POST", "/recipes", """{"draft":$draft,"category_ids":["$cat"]}""")["recipe"]!!.jsonObject.str("id")!!
        // Publishing is a separate call after creation.
        server.call(access, "POST", "/recipes/$id/publish")
        return id
    }

    private fun field() = compose.onAllNodes(hasSetTextAction()).onFirst()

    /** Scrolls the library down to the tile that shows [text] and opens it. */
    private fun openFromLibrary(text: String) {
        // performScrollToNode throws while the list or the tile is not there yet, so runCatching
        // turns each failed try into a retry of waitUntil.
        compose.waitUntil(10_000) { runCatching { compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess }
        see(text).performClick()
    }

    @Test
    fun libraryShowsASyncedRecipeAndItsCategory() {
        publish("Quince paste", "Preserves", "ריבות", "1 kg quinces")
        signIn()
        see("Quince paste")
        // The tile is found by its Hebrew name, and the category page is then expected to show the
        // English one.
        openFromLibrary("ריבות")
        see("Preserves")
        see("Quince paste")
    }

    @Test
    fun categoryShowsItsRecipesAndAnAddedIdeaSurvivesASync() {
        publish("Clear fish broth", "Broths", "מרקים צלולים", "1 carp")
        signIn()
        openFromLibrary("מרקים צלולים")
        see("Clear fish broth")
        field().performTextInput("Stuffed grape leaves")
        tap("Add")
        see("Stuffed grape leaves")
        // Confirms the idea reached the server as a category_note before pulling.
        compose.waitUntil(10_000) { rows("category_note").any { it.str("text") == "Stuffed grape leaves" } }
        // A full pull afterwards must keep the idea on screen and in the repo.
        runBlocking { Graph.repo.pull() }
        see("Stuffed grape leaves")
        // single() also fails if the pull left the idea in the repo twice.
        assertEquals("Stuffed grape leaves", Graph.repo.categoryNotes.value.single { it.text.startsWith("Stuffed") }.text)
    }

    @Test
    fun searchFindsAnIngredientWordNotAnAbsentOneAndASavedSearchComesBack() {
        publish("Lentil stew", "Stews", "תבשילים", "2 cups red lentils", "1 tsp cumin")
        signIn()
        // Search is opened as a tile in the library list.
        openFromLibrary("Search")
        field().performTextInput("cumin")
        see("Lentil stew")
        field().performTextReplacement("saffron")
        // No ingredient line holds saffron, so the search must come up empty.
        see("No recipes found")
        field().performTextReplacement("cumin")
        tap("Save search")
        compose.waitUntil(10_000) { Graph.repo.savedSearches.value.any { it.name == "cumin" } }
        // An empty query shows the saved searches instead of results.
        field().performTextReplacement("")
        see("Saved searches")
        tap("cumin")
        see("Lentil stew")
        // Choosing the saved search also puts its query back into the field.
        field().assert(hasText("cumin"))
    }

    @Test
    fun aRecipeSavedOnTheServerShowsUnderSaved() {
        val id = publish("Stuffed peppers", "Mains", "עיקריות", "4 peppers", "1 cup rice")
        // The favorite is set on the server from a separate session, so the app learns of it only
        // by syncing.
        server.call(server.signIn("miriam", "miriam@example.com").first, "PUT", "/recipes/$id/favorite", """{"list":"saved","on":true}""")
        signIn()
        tap("Me")
        tap("Saved")
        see("Stuffed peppers")
    }
}
