/*
 * Checks the planner, the meal editor and the smart plan against the server's rows. Recipes and
 * plans are put straight into the server's store, the app signs in, and the helpers openPlan and
 * addForSunday drive the planner by visible text. Results are confirmed by reading plan, meal and
 * media rows back. Because the dispatcher queues coroutines instead of running them at once, each
 * check after a tap waits with waitUntil or until. field(n) picks text fields by position, so it
 * depends on the order of inputs on the screen that is open.
 */
package com.rendalor.recipes

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextInput
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.screens.sundayOf
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * On a tall screen, so that the whole week and each sheet show at once. The screens' coroutines
 * queue as on the main thread, so that a screen opened after a request opens there. The week's list
 * and sharing are David's, so that Miriam's week stays empty, and use her smart plan's recipe ids.
 */
@Config(qualifiers = "h1600dp")
class PlannerTest : AppTest(StandardTestDispatcher()) {
    /**
     * Stores a published recipe owned by u_david with only a title and kosher type; its published
     * version id is "v_" plus the recipe id, so putRecipe("r_kugel", …) gives v_r_kugel.
     */
    private fun putRecipe(id: String, title: String, kosher: String) = server.put("recipe", id, Json.parseToJsonElement(
        """{"owner_id":"u_david","published":{"id":"v_$id","recipe_id":"$id","state":"published","title":"$title","kosher_type":"$kosher"}}""",
    ).jsonObject)

    /**
     * A stored plan's entries in server order; it throws if the plan or its entries field is
     * absent.
     */
    private fun entries(planId: String) = server.get("plan", planId)!!["entries"]!!.jsonArray.map { it.jsonObject }

    /**
     * The n-th node with a set-text action, in tree order; in the add-entry sheet, index 1 is the
     * box where addForSunday types the title.
     */
    private fun field(n: Int) = compose.onAllNodes(hasSetTextAction())[n]

    /**
     * Waits up to ten seconds until no node has this text, which is how a closed sheet or a
     * removed row is detected.
     */
    private fun gone(text: String) = compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /** Opens the plan [id], titled [title], from the planner's list of plans, once the planner shows. */
    private fun openPlan(id: String, title: String) {
        tap("Planner")
        see("New plan")
        // The list of plans can be taller than the screen, so the lazy list that holds "New plan"
        // is first scrolled to the item keyed by the plan id; the id must be that item's key.
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("New plan"))).performScrollToKey(id)
        tap(title)
    }

    /** Adds the recipe [title] as Sunday's dinner through the planner's add-entry sheet. */
    private fun addForSunday(title: String) {
        // The first Add on the week is used as Sunday's dinner slot, so the order of the Add
        // buttons decides which day and meal are filled.
        compose.onAllNodesWithContentDescription("Add")[0].performClick()
        see("Servings")
        field(1).performTextInput(title)
        // The typed field also holds the title, so the last match is the one tapped as the search
        // result.
        compose.onAllNodesWithText(title).onLast().performClick()
        // The entry counts as chosen once the sheet's "Servings" label has gone.
        gone("Servings")
    }

    @Test
    fun anEntryAddedOnThePlannerReachesTheServerAndMeatWithDairyIsWarned() {
        // Gives the user a city, coordinates and a time zone, so that the week can show the
        // candle-lighting and Havdalah lines checked below.
        server.put("user", "u_miriam", JsonObject(server.get("user", "u_miriam")!! + mapOf(
            "city" to JsonPrimitive("Jerusalem"), "latitude" to JsonPrimitive(31.78), "longitude" to JsonPrimitive(35.22),
            "tzid" to JsonPrimitive("Asia/Jerusalem"))))
        putRecipe("r_brisket", "Beef brisket", "meat")
        putRecipe("r_kugel", "Cheese kugel", "dairy")
        signIn()
        tap("Planner")
        see("Candles ", substring = true)
        see("Havdalah ", substring = true)
        addForSunday("Beef brisket")
        // The entries are matched on their JSON string form, which is enough to spot the recipe
        // id.
        compose.waitUntil(10_000) { rows("plan").any { p -> p.str("owner_id") == "u_miriam" && p["entries"].toString().contains("r_brisket") } }
        val plan = rows("plan").single { it["entries"].toString().contains("r_brisket") }.str("id")!!
        // The date must equal sundayOf applied to today, so the test follows the same week start
        // as the planner.
        assertEquals(sundayOf(LocalDate.now()).toString(), entries(plan).single().str("date"))
        see("Beef brisket")
        addForSunday("Cheese kugel")
        see("Dinner: meat and dairy in one meal")
        // Both entries are on one plan, in the order they were added: brisket, then kugel.
        assertEquals(listOf("r_brisket", "r_kugel"), entries(plan).map { it.str("recipe_id") })
    }

    @Test
    fun theWeeksShoppingListHoldsThePlannedRecipesLines() {
        // Unlike putRecipe, this recipe has an ingredient line with an "item" name, which the
        // shopping list is expected to show.
        server.put("recipe", "r_chicken", Json.parseToJsonElement("""{"owner_id":"u_david","published":{"id":"v_r_chicken","recipe_id":"r_chicken",
            "state":"published","title":"Roast chicken","kosher_type":"meat","groups":[{"lines":[{"text":"2 red onions","item":"red onions"}]}]}}""").jsonObject)
        signIn("david")
        tap("Planner")
        addForSunday("Roast chicken")
        tap("Shopping list from this week")
        // Matched as a substring, so other text around the item name in the row still matches.
        see("red onions", substring = true)
    }

    @Test
    fun theWeekSharedWithEveryoneIsSharedOnTheServer() {
        putRecipe("r_chicken", "Roast chicken", "meat")
        signIn("david")
        tap("Planner")
        addForSunday("Roast chicken")
        tap("Share with everyone")
        // Sharing with everyone is stored as sharing "family" on the owner's plan row.
        compose.waitUntil(10_000) { rows("plan").any { it.str("owner_id") == "u_david" && it.str("sharing") == "family" } }
        see("Shared · stop")
    }

    @Test
    fun anEntryIsRemovedFromThePlanScreen() {
        // A one-day event plan owned by the signed-in user, with two free-text dinner entries and
        // no recipe ids.
        server.put("plan", "p_seder", Json.parseToJsonElement(
            """{"owner_id":"u_miriam","title":"Seder at home","kind":"event","start_date":"2030-04-17","end_date":"2030-04-17","entries":[
               {"id":"e_soup","plan_id":"p_seder","date":"2030-04-17","meal":"dinner","free_text":"Matzah ball soup"},
               {"id":"e_fish","plan_id":"p_seder","date":"2030-04-17","meal":"dinner","free_text":"Gefilte fish"}]}""",
        ).jsonObject)
        signIn()
        openPlan("p_seder", "Seder at home")
        see("Gefilte fish")
        // The first Remove belongs to the soup, which is the first entry; only the fish entry may
        // remain on the server.
        compose.onAllNodesWithContentDescription("Remove")[0].performClick()
        // The server count is awaited before the screen is checked, so the removal must have been
        // stored and not only hidden.
        compose.waitUntil(10_000) { entries("p_seder").size == 1 }
        gone("Matzah ball soup")
        see("Gefilte fish")
        assertEquals("e_fish", entries("p_seder").single().str("id"))
    }

    @Test
    fun aNewPlanIsThisWeeksShabbosAndOpens() {
        // Friday is the Sunday of this week plus five days; the expected header spans that Friday
        // and the Saturday after.
        val friday = sundayOf(LocalDate.now()).plusDays(5)
        signIn()
        tap("Planner")
        tap("New plan")
        see("Shabbos · $friday – ${friday.plusDays(1)}")
        // Checked without polling, so the new plan's row must already be stored once its header
        // shows.
        assertTrue(rows("plan").any { it.str("owner_id") == "u_miriam" && it.str("kind") == "shabbat" && it.str("start_date") == "$friday" })
    }

    @Test
    fun aFamilyPlanIsCopiedToMyPlansAndTheCopyDeleted() {
        // A family-shared plan owned by u_david, which the signed-in user can open and copy.
        server.put("plan", "p_purim", Json.parseToJsonElement(
            """{"owner_id":"u_david","title":"Purim seudah","kind":"event","sharing":"family","start_date":"2030-03-19","end_date":"2030-03-19",
               "entries":[{"id":"e_kreplach","plan_id":"p_purim","date":"2030-03-19","meal":"dinner","free_text":"Kreplach soup"}]}""",
        ).jsonObject)
        // Every plan row whose copied_from_id points at p_purim.
        fun copies() = rows("plan").filter { it.str("copied_from_id") == "p_purim" }
        signIn()
        openPlan("p_purim", "Purim seudah")
        see("Kreplach soup")
        compose.onNodeWithContentDescription("More").performClick()
        tap("Copy to my plans")
        // Needs exactly one copy, owned by the signed-in user and holding the soup entry;
        // singleOrNull gives null for none or several, which keeps it polling.
        compose.waitUntil(10_000) { copies().singleOrNull()?.let { it.str("owner_id") == "u_miriam" && it["entries"].toString().contains("Kreplach soup") } == true }
        // The copy opens, hers: its entry can be removed and its menu offers the delete
        until { compose.onAllNodesWithContentDescription("Remove").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("More").performClick()
        tap("Delete the plan")
        // Only the copy's row must go; p_purim keeps its entry, and the soup text is still found
        // afterwards.
        compose.waitUntil(10_000) { copies().isEmpty() }
        see("Kreplach soup")
    }

    @Test
    fun aMealIsSavedWithAPhotoAndOpensWithIt() {
        signIn()
        compose.onNodeWithContentDescription("Create").performClick()
        tap("A meal")
        val photo = File(compose.activity.cacheDir, "plate.png")
        // An 8×8 PNG in the cache directory serves as the picked photo.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        compose.onNodeWithContentDescription("Add photos").performClick()
        compose.runOnUiThread {
            val activity = shadowOf(compose.activity)
            // Answers the picker started by "Add photos" through Robolectric's shadow: the
            // activity started for a result gets RESULT_OK and the file's Uri.
            activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        field(0).performTextInput("Friday night dinner")
        // The attached photo shows a Remove control; Save is tapped only after it appears.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Remove").fetchSemanticsNodes().isNotEmpty() }
        tap("Save")
        compose.waitUntil(10_000) { rows("meal").isNotEmpty() }
        val meal = rows("meal").single()
        // The meal must hold exactly one media id, and the upload stored under it keeps the
        // content type of the PNG.
        val mediaId = meal["media_ids"]!!.jsonArray.single().jsonPrimitive.content
        assertEquals("image/png", server.media[mediaId]!!.first)
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Edit").fetchSemanticsNodes().isNotEmpty() }
        see("Friday night dinner")
        // The local repository's only meal must point at the same media id as the server's row.
        assertEquals(listOf(mediaId), Graph.repo.meals.value.single().media_ids)
    }

    @Test
    fun aSmartPlanIsProposedFromStoredRecipesAndSavedAsAPlan() {
        putRecipe("r_chicken", "Roast chicken", "meat")
        putRecipe("r_salad", "Chicken salad", "meat")
        signIn()
        compose.onNodeWithContentDescription("Create").performClick()
        tap("Smart Shabbos plan")
        field(0).performTextInput("Chicken for eight")
        // The first field takes the title, the second the number of guests.
        field(1).performTextInput("8")
        tap("Suggest a menu from the library")
        // Only two recipes are stored, so the proposed menu repeats dishes and says so.
        see("Some dishes repeat")
        see("Roast chicken", substring = true)
        tap("Save the plan")
        // Saved once the plan row exists and no text field is left on screen, that is, once the
        // form has closed.
        compose.waitUntil(10_000) { rows("plan").any { it.str("title") == "Chicken for eight" } && compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
        val plan = rows("plan").single { it.str("title") == "Chicken for eight" }
        assertEquals("Chicken for eight", plan.str("title"))
        // The guests value is read as a string and then parsed, so it passes whether it is stored
        // as "8" or 8.
        assertEquals(8, plan.str("guests")!!.toInt())
        // One entry per Shabbos meal, in this order.
        assertEquals(listOf("fri_night", "shabbat_day", "seuda_shlishit"), plan["entries"]!!.jsonArray.map { it.jsonObject.str("meal") })
        see("Chicken for eight")
        // The meal stored as seuda_shlishit is labelled "Seudah shlishis" on screen.
        see("Seudah shlishis")
    }
}
