/*
 * Checks shopping lists and the pantry: lists owned by u_miriam are put into the server's store,
 * then opened either by the intent a list notification sends or through the pantry. After each
 * check, clear, add, share, leave or move, the test checks the screen and polls the server's items
 * with until, so both sides must agree.
 */
package com.rendalor.recipes

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.platform.app.InstrumentationRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Test

/** Shopping lists and the pantry; the screens' coroutines run on the main thread, as on a device. */
class ShoppingTest : AppTest(Dispatchers.Main) {
    /**
     * Each item gets the id "i_" plus its name and the list's id, and the list is titled
     * "Groceries " plus its id; putList("l_week", "Milk") gives the item i_Milk on "Groceries
     * l_week".
     */
    private fun putList(id: String, vararg items: String) = server.put("list", id, Json.parseToJsonElement(
        """{"owner_id":"u_miriam","title":"Groceries $id","items":[${items.joinToString(",") { """{"id":"i_$it","list_id":"$id","name":"$it"}""" }}]}""",
    ).jsonObject)

    /**
     * The stored items of a list, in server order; it throws if the list is absent.
     */
    private fun serverItems(id: String) = server.get("list", id)!!["items"]!!.jsonArray.map { it.jsonObject }

    /** As a notification about the list opens it. */
    private fun openList(id: String) = compose.runOnUiThread {
        // Delivers the extras kind=list and id to the running activity through the
        // instrumentation, on the UI thread.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, Intent().putExtra("kind", "list").putExtra("id", id))
    }

    /**
     * Waits until no node has this text.
     */
    private fun gone(text: String) = until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun checkingAnItemMovesItToBoughtAndClearCompletedRemovesIt() {
        putList("l_week", "Milk", "Bread")
        signIn()
        openList("l_week")
        see("Milk")
        // The first Check belongs to Milk, the first item.
        compose.onAllNodesWithContentDescription("Check")[0].performClick()
        see("Bought")
        // Milk's stored checked flag must become true.
        until { serverItems("l_week").first { it["name"] == JsonPrimitive("Milk") }["checked"] == JsonPrimitive(true) }
        compose.onAllNodesWithContentDescription("More")[0].performClick()
        tap("Clear completed")
        gone("Milk")
        see("Bread")
        // After clearing completed items, only Bread is left on the server.
        until { serverItems("l_week").map { it["name"] } == listOf(JsonPrimitive("Bread")) }
    }

    @Test
    fun anItemAddedToTheListShowsAndReachesTheServer() {
        putList("l_party", "Candles")
        signIn()
        openList("l_party")
        see("Candles")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Grape juice")
        tap("Add")
        see("Grape juice")
        // The new item is appended after the existing one, in this order.
        until { serverItems("l_party").map { it["name"] } == listOf(JsonPrimitive("Candles"), JsonPrimitive("Grape juice")) }
    }

    @Test
    fun aListSharedWithTheFamilyAndThenLeftIsSharedAndGoneOnTheServer() {
        putList("l_picnic", "Dates")
        signIn()
        tap("Me")
        tap("Pantry")
        tap("Groceries l_picnic")
        see("Dates")
        compose.onNodeWithContentDescription("More").performClick()
        tap("Share with the family")
        // Sharing with the family is stored as sharing "family" on the list row.
        until { server.get("list", "l_picnic")!!["sharing"] == JsonPrimitive("family") }
        compose.onNodeWithContentDescription("More").performClick()
        tap("Leave & delete")
        // Leaving deletes the list row from the server.
        until { server.get("list", "l_picnic") == null }
        // Back in the pantry, without the list
        see("Shopping lists")
        gone("Groceries l_picnic")
    }

    @Test
    fun anItemMovedToThePantryShowsInThePantry() {
        putList("l_home", "Rice")
        signIn()
        tap("Me")
        tap("Pantry")
        // The pantry starts empty; the list's title is tapped from this screen.
        see("The pantry is empty. A scan of the fridge fills it.")
        tap("Groceries l_home")
        tap("Rice")
        // Moving the item takes it off the list; after going back, the pantry shows it under "At
        // home".
        tap("To the pantry")
        gone("Rice")
        compose.onAllNodesWithContentDescription("Back")[0].performClick()
        see("Rice")
        see("At home")
    }
}
