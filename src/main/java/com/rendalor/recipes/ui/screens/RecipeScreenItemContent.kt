/*
 * Renders the body of one recipe item in a lazy list. It shows a header laid out in the content's
 * text direction, then a row of timing, yield and oven facts, an optional total note and a row of
 * action buttons, with hairlines between these sections. The class receives all its data and state
 * holders at construction, and its composable invoke reads them on each recomposition. The
 * MutableState fields are shared with the caller, so the buttons here change state by writing to
 * them rather than returning values.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.material.icons.outlined.Translate
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Category
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.User
import com.rendalor.recipes.data.Version
import com.rendalor.recipes.ui.common.ContentDir
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.MetaItem
import com.rendalor.recipes.ui.common.formatQty
import com.rendalor.recipes.ui.common.minutesText
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type
import kotlinx.coroutines.CoroutineScope

internal class RecipeScreenItemContent(
    private val contentLang: String,
    private val version: Version,
    private val coverId: String?,
    private val category: Category?,
    private val palette: Palette,
    private val recipe: Recipe,
    private val translation: Translation?,
    private val nav: NavHostController,
    private val planned: MutableState<Version?>,
    private val usePlanned: MutableState<Boolean>,
    private val plannedFailed: MutableState<Boolean>,
    private val showDraft: MutableState<Boolean>,
    private val author: User?,
    private val id: String,
    private val recommendOpen: MutableState<Boolean>,
    private val lang: String,
    private val servings: MutableState<Double?>,
    private val otherLang: String,
    private val translationState: MutableState<Translation?>,
    private val showTranslation: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val repo: Repo,
    private val snackbar: SnackbarHostState,
    private val sheet: MutableState<String?>,
    private val translating: MutableState<Boolean>,
) {
    /**
     * Declared as an operator so an instance can be called like a composable function, for example
     * content(itemScope).
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // Only the header is wrapped in ContentDir(contentLang), so only the header follows the
        // content language's direction while the rows below use the surrounding layout.
        ContentDir(contentLang) {
            RecipeHeaderContent(
                coverId,
                category,
                palette,
                recipe,
                translation,
                version,
                nav,
                contentLang,
                planned,
                usePlanned,
                plannedFailed,
                showDraft,
                author,
                id,
                recommendOpen
            )
        }
        Hairline(Modifier.padding(horizontal = 24.dp))
        Row(
            Modifier.fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            // Each fact is emitted only when its text is non-null, so a null from minutesText
            // drops that item and SpaceEvenly spreads the rest.
            val prepText = minutesText(version.prep_min, lang)
            if (prepText != null) MetaItem(
                t("הכנה", "Prep"),
                prepText
            )
            // A range is built only when both bounds exist: cook_min 20 and cook_max 30 give
            // "20–30 " followed by the minutes label. If cook_max is set without cook_min, the
            // else branch formats the missing cook_min.
            val cookText =
                if (version.cook_max != null && version.cook_min != null) {
                    "" + version.cook_min + "–" + version.cook_max + " " + t(
                        "דק'",
                        "min"
                    )
                } else minutesText(version.cook_min, lang)
            if (cookText != null) MetaItem(
                t("בישול/אפייה", "Cook"),
                cookText
            )
            val totalText = minutesText(version.totalMinutes, lang)
            if (totalText != null) MetaItem(
                t("סה\"כ", "Total"),
                totalText
            )
            // Yield text is chosen in order: yield_text, then the current servings value through
            // formatQty, then servings_text. For example, a null yield_text and servings 4.0 show
            // formatQty(4.0). The label is "Makes" only when yield_text is present; otherwise it
            // is "Serves".
            val yieldText = version.yield_text ?: servings.value?.let { formatQty(it) } ?: version.servings_text
            if (yieldText != null) MetaItem(
                if (version.yield_text != null) t("כמות", "Makes") else t(
                    "מנות",
                    "Serves"
                ),
                yieldText
            )
            // A missing unit appends nothing, so 180 with unit "C" shows "180°C" and 180 alone
            // shows "180°".
            val oven = version.oven_temp
            if (oven != null) MetaItem(
                t("תנור", "Oven"),
                "" + oven + "°" + (version.oven_unit ?: "")
            )
        }
        // The free-text total note appears centered under the facts row only when the version has
        // one.
        version.total_note?.let { total ->
            Text(
                total,
                Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                palette.inkSoft,
                textAlign = TextAlign.Center,
                style = Type.bodySmall
            )
        }
        Hairline(Modifier.padding(horizontal = 24.dp))
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            // servings.value is forwarded as is, so the cook route receives the current scaling or
            // null.
            ActionIcon(Icons.Outlined.PlayArrow, t("לבשל", "Cook"), {
                // The version id is only passed when it differs from the recipe's current version
                nav.navigate(Routes.cook(id, servings.value, version = if (version.id != recipe.current?.id) version.id else null))
            })
            // The make, plan and ask buttons each only store a key in the shared sheet state. The
            // caller decides what that key opens.
            ActionIcon(Icons.Outlined.ShoppingBag, t("רוצה להכין", "Make it"), {
                sheet.value = "make"
            })
            ActionIcon(Icons.Outlined.CalendarMonth, t("ללוח", "Plan"), {
                sheet.value = "plan"
            })
            ActionIcon(Icons.Outlined.ChatBubbleOutline, t("לשאול", "Ask"), {
                sheet.value = "ask"
            })
            // The label shows an ellipsis while translating. Otherwise it shows the way back to
            // the original when a translation is displayed, or else names the other language. The
            // click passes every involved state holder to translate, which updates them itself.
            ActionIcon(Icons.Outlined.Translate, if (translating.value) "…" else if (showTranslation.value) t(
                "מקור",
                "Original"
            ) else if (otherLang == "he") "עברית" else "English", { translate(scope, translationState, showTranslation, translating, repo, version, otherLang, snackbar, lang) })
        }
        // This closing hairline separates the actions row from whatever follows the item.
        Hairline(Modifier.padding(horizontal = 24.dp))
    }
}
