/*
 * Shows a form to create or edit a meal, seeded once from the repository's current meal list and,
 * for a new meal, an optional preselected recipe. Every field lives in remembered Compose state,
 * and the hoisted MutableState objects go to the helpers uploadMedia, openDatePicker,
 * LanguageChips, addTag and saveMeal so that they can read and write the form directly. Photos
 * come from the multi-image picker or the camera, and both paths go through uploadMedia. Saving
 * stays disabled until the title is non-blank and no upload counter is pending. The recipe picker
 * sheet is drawn outside the main column, only while pickerOpen is true.
 */
package com.rendalor.recipes.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddPhotoAlternate
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.media.rememberCamera
import com.rendalor.recipes.ui.common.Chip
import com.rendalor.recipes.ui.common.Eyebrow
import com.rendalor.recipes.ui.common.Field
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.IconAction
import com.rendalor.recipes.ui.common.LocalNav
import com.rendalor.recipes.ui.common.LocalSnackbar
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.QuietButton
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Type
import java.time.LocalDate

// Meal form: photos, name, date, linked recipes and free-type dishes, note and the save action.
@Composable
fun MealEditScreen(mealId: String?, recipeId: String?) {
    val nav = LocalNav.current
    val palette = LocalPalette.current
    val lang = LocalLang.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = LocalSnackbar.current

    val recipes by Graph.repo.recipesById.collectAsState()
    // Reads meals.value once per mealId instead of collecting the flow, so later repository
    // changes do not refresh the loaded meal on this screen.
    val meal = remember(mealId) { mealId?.let { id -> Graph.repo.meals.value.find { it.id == id } } }

    // A blank or missing date falls back to today
    val titleState = remember { mutableStateOf(meal?.title ?: "") }
    var title by titleState
    val eatenOnState = remember { mutableStateOf(meal?.eaten_on?.takeIf { it.isNotBlank() } ?: LocalDate.now().toString()) }
    var eatenOn by eatenOnState
    val noteState = remember { mutableStateOf(meal?.note ?: "") }
    var note by noteState

    // Photos, linked recipes and free-type dishes
    val media = remember { mutableStateListOf<String>().apply { addAll(meal?.media_ids ?: emptyList()) } }
    // An existing meal keeps its own recipe_ids and ignores recipeId. For a new meal, a non-null
    // recipeId becomes the single linked recipe, and a null one gives an empty list through
    // listOfNotNull.
    val linkedRecipes = remember { mutableStateListOf<String>().apply { addAll(meal?.recipe_ids ?: listOfNotNull(recipeId)) } }
    val dishes = remember { mutableStateListOf<String>().apply { addAll(meal?.dishes ?: emptyList()) } }
    val dishDraftState = remember { mutableStateOf("") }
    var dishDraft by dishDraftState

    // The upload count is held as state and passed whole to uploadMedia. Any value above zero
    // shows the uploading tile and disables Save.
    val uploadingState = remember { mutableStateOf(0) }
    val uploading by uploadingState
    var pickerOpen by remember { mutableStateOf(false) }
    val savingState = remember { mutableStateOf(false) }
    val saving by savingState

    // One picker launch can return at most 8 images. The camera result is wrapped in a one-item
    // list so that both sources share the same upload path and the same counter.
    val addMedia = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(maxItems = 8),
    ) { uris -> uploadMedia(scope, uploadingState, context, media, snackbar, lang, uris) }
    val takePhoto = rememberCamera(false) { uri ->
        uploadMedia(scope, uploadingState, context, media, snackbar, lang, listOf(uri))
    }

    Column(Modifier.fillMaxSize().imePadding()) {
        TopBar(if (meal != null) t("עריכת ארוחה", "Edit meal") else t("ארוחה חדשה", "New meal"), { nav.popBackStack() })

        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
            // First the pictures — captured or chosen
            LazyRow(contentPadding = PaddingValues(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Copies the list so that the item count and the key lambda read the same snapshot
                // during this layout pass. Items are keyed by media id rather than by position.
                val shown = media.toList()
                // MealEditMediaItem is given the snapshot, the palette and the live list. Its
                // result is called with the item scope and the index.
                items(shown.size, key = { shown[it] }) { i -> MealEditMediaItem(shown, palette, media)(this, i) }
                if (uploading > 0) item {
                    Box(Modifier.size(76.dp).background(palette.paperDeep), Alignment.Center) {
                        Text(t("מעלה…", "Uploading…"), style = Type.label, color = palette.inkSoft, textAlign = TextAlign.Center)
                    }
                }
                item {
                    Box(Modifier.size(76.dp).border(1.dp, palette.stone), Alignment.Center) {
                        IconAction(Icons.Outlined.PhotoCamera, t("צלם", "Take a photo"), onClick = { takePhoto() })
                    }
                }
                item {
                    Box(Modifier.size(76.dp).border(1.dp, palette.stone), Alignment.Center) {
                        IconAction(Icons.Outlined.AddPhotoAlternate, t("הוספי תמונות", "Add photos"), onClick = {
                            addMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        })
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
            // Name of the meal
            Field(
                value = title,
                onValueChange = { title = it },
                label = t("שם הארוחה", "Meal name"),
                placeholder = t("למשל: ארוחת ערב", "e.g. Dinner"),
            )
            // A few naming hints just below it — one tap fills the field
            Spacer(Modifier.height(8.dp))
            androidx.compose.foundation.layout.FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The whole titleState goes in, not the current string, so tapping a hint can
                // overwrite the title field.
                LanguageChips(lang, titleState)
            }

            Spacer(Modifier.height(18.dp))
            // Just a date
            Eyebrow(t("מתי", "When"))
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Dates are compared as ISO strings from LocalDate.toString. For example, when
                // eatenOn equals today.minusDays(1).toString(), the Yesterday chip is selected.
                val today = LocalDate.now()
                Chip(t("היום", "Today"), eatenOn == today.toString(), onClick = { eatenOn = today.toString() })
                Chip(t("אתמול", "Yesterday"), eatenOn == today.minusDays(1).toString(), onClick = { eatenOn = today.minusDays(1).toString() })
                // The third chip is selected for any date other than today or yesterday. A date
                // from a week ago makes it show mealDate's label for that date instead of "Another
                // day".
                val other = eatenOn != today.toString() && eatenOn != today.minusDays(1).toString()
                Chip(
                    if (other) mealDate(eatenOn, lang) else t("תאריך אחר", "Another day"),
                    selected = other,
                    onClick = { openDatePicker(today, context, eatenOnState) },
                )
            }

            Spacer(Modifier.height(18.dp))
            // What was in this meal — recipes from the library and free-type dishes
            Eyebrow(t("המתכונים בארוחה", "The recipes in this meal"))
            Spacer(Modifier.height(4.dp))
            // Loops over a copy, so tapping Remove only changes the live list and triggers a
            // recomposition with a fresh copy.
            for (id in linkedRecipes.toList()) {
                Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    val recipe = recipes[id]
                    // Shows an ellipsis when the id has no entry in recipesById or the recipe has
                    // no current version, so the row remains visible and removable.
                    SerifText(recipe?.current?.let { titleFor(it, lang) } ?: "…", style = Type.cardTitle, modifier = Modifier.weight(1f), maxLines = 1)
                    IconAction(Icons.Outlined.Close, t("הסרה", "Remove"), onClick = { linkedRecipes.remove(id) })
                }
                Hairline()
            }
            for (dish in dishes.toList()) {
                Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("🍽  $dish", style = Type.body, maxLines = 1, modifier = Modifier.weight(1f))
                    // remove deletes the first string equal to dish. The list takes no duplicate
                    // names through addDish, so this removes exactly that row.
                    IconAction(Icons.Outlined.Close, t("הסרה", "Remove"), onClick = { dishes.remove(dish) })
                }
                Hairline()
            }
            Spacer(Modifier.height(8.dp))
            // Opening the sheet only flips pickerOpen. The sheet's callbacks set it back to false.
            QuietButton(t("+ מתכון", "+ Recipe"), onClick = { pickerOpen = true })
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Field(
                    value = dishDraft,
                    onValueChange = { dishDraft = it },
                    label = "",
                    modifier = Modifier.weight(1f),
                    placeholder = t("+ מנה בלי מתכון", "+ A dish without a recipe"),
                )
                Spacer(Modifier.width(8.dp))
                // The whole draft state is handed over so that the helper can read the typed text
                // and clear the field.
                TextAction(t("הוספה", "Add"), onClick = { addTag(dishes, dishDraftState) })
            }

            Spacer(Modifier.height(18.dp))
            Field(
                value = note,
                onValueChange = { note = it },
                label = t("הערה", "Note"),
                singleLine = false,
                maxLines = 2,
                placeholder = t("מה היה, מי הגיע, מה כדאי לשנות…", "What it was like, who came, what to change…"),
            )
            Spacer(Modifier.height(24.dp))
        }

        // Example: a title of only spaces, or one photo still uploading, leaves the button
        // disabled. busy follows savingState, which saveMeal receives.
        PrimaryButton(
            t("שמירה", "Save"),
            Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp).navigationBarsPadding(),
            enabled = title.isNotBlank() && uploading == 0,
            busy = saving,
            onClick = {
                saveMeal(
                    scope, media, linkedRecipes, dishes, savingState, titleState, eatenOnState, noteState,
                    meal, nav, snackbar, lang,
                )
            },
        )
    }

    // Picking a recipe that is already linked, such as the preselected recipeId, leaves the list
    // unchanged but still closes the sheet.
    if (pickerOpen) {
        RecipePickerSheet(
            onPick = { id ->
                if (id !in linkedRecipes) linkedRecipes.add(id)
                pickerOpen = false
            },
            onDismiss = { pickerOpen = false },
        )
    }
}

/**
 * Trims the draft and adds it only if the result is non-empty and not already in the list. The
 * match is exact and case-sensitive. For example, "  Salad " is stored as "Salad", and a second
 * "Salad" is skipped.
 */
private fun addDish(dishes: MutableList<String>, draft: String, done: (String) -> Unit) {
    val v = draft.trim()
    if (v.isNotEmpty() && v !in dishes) dishes.add(v)
    // done("") runs in every case, so the draft is cleared even when the entry was empty or a
    // duplicate.
    done("")
}
