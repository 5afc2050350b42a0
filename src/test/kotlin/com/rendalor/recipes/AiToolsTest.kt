/*
 * Drives the AI creation tools end to end through the create sheet. Recipes are seeded straight
 * into the test server, then the test signs in, fills the form fields and waits for the expected
 * texts. The tests cover a pantry search, a dish photo matched against stored recipes, a
 * pasted-text import and an import the server refuses.
 */
package com.rendalor.recipes

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** On a tall screen, so that the create sheet and each form show whole; the screens' coroutines run on the main thread, as on a device. */
@Config(qualifiers = "h1600dp")
class AiToolsTest : AppTest(Dispatchers.Main) {
    /**
     * Stores a published recipe whose version id is "v_" plus its id. For example, "4 eggs" to
     * "eggs" becomes {"text":"4 eggs","item":"eggs"} in its one group.
     */
    private fun putRecipe(id: String, title: String, vararg lines: Pair<String, String>) = server.put("recipe", id, Json.parseToJsonElement(
        """{"owner_id":"u_david","published":{"id":"v_$id","recipe_id":"$id","state":"published","title":"$title",
           "groups":[{"lines":[${lines.joinToString(",") { (text, item) -> """{"text":"$text","item":"$item"}""" }}]}]}}""",
    ).jsonObject)

    private fun seedRecipes() {
        // Both recipes use eggs. The shakshuka needs only eggs and tomatoes, while the omelette
        // also needs cheese, which gives one recipe that can be made now and one with a missing
        // item.
        putRecipe("r_shakshuka", "Green Shakshuka", "4 eggs" to "eggs", "3 tomatoes" to "tomatoes")
        putRecipe("r_omelette", "Cheese Omelette", "3 eggs" to "eggs", "50 g cheese" to "cheese")
    }

    /** Opens an entry of the create sheet. */
    private fun create(entry: String) {
        compose.onNodeWithContentDescription("Create").performClick()
        tap(entry)
    }

    /**
     * The nth editable text field in semantics order, the first by default.
     */
    private fun field(n: Int = 0) = compose.onAllNodes(hasSetTextAction())[n]

    /**
     * onNode expects exactly one scrollable node on screen, so the scroll fails if there are none
     * or several.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    @Test
    fun aPantryScansItemsFindARecipeThatUsesThemAndWhatAnotherMisses() {
        seedRecipes()
        signIn()
        create("What can I make")
        for (item in listOf("eggs", "tomatoes")) {
            field().performTextInput(item)
            tap("Add")
        }
        tap("Find recipes")
        see("You can make now")
        see("Green Shakshuka")
        // The omelette lies below the first results, so the list is scrolled to its missing line
        // before its title is checked.
        scrollTo("Missing: cheese")
        see("Cheese Omelette")
    }

    @Test
    fun aDishPhotoListsASimilarStoredRecipe() {
        seedRecipes()
        signIn()
        create("Dish photo")
        val photo = File(compose.activity.cacheDir, "dish.png")
        // An 8×8 PNG in the cache serves as the picked image.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        tap("Gallery")
        compose.runOnUiThread {
            val activity = shadowOf(compose.activity)
            // Robolectric answers the activity that Gallery started for a result with RESULT_OK
            // and the image's file Uri, as if a picture had been chosen; it runs on the UI thread,
            // where results are delivered.
            activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        field().performTextInput("shakshuka")
        tap("What is it and how to make it")
        see("Similar in the library")
        see("Green Shakshuka")
    }

    @Test
    fun anImportOfPastedTextOpensTheEditorWithItsTitleAndLines() {
        signIn()
        create("Scan or link")
        // Field 1 takes the pasted text here, while the next test types a link into field 0.
        field(1).performTextInput("Lemon Cake\n2 lemons\n200 g sugar\nMix and bake.")
        tap("Read the recipe")
        see("Lemon Cake")
        see("200 g sugar", substring = true)
    }

    @Test
    fun anImportWithNothingReadableIsRefusedWithTheServersMessage() {
        signIn()
        create("Scan or link")
        // A path on the test server with no recipe text, so the screen must show the server's
        // refusal.
        field(0).performTextInput("${server.url}/nothing-here")
        tap("Read the recipe")
        see("No text found to import")
    }
}
