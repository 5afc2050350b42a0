/*
 * Renders the top block of a recipe screen as one padded column. From top to bottom it shows an
 * optional category eyebrow, a banner about the planned version or a note that it failed to load,
 * a published/draft switch or an in-progress eyebrow, the title and subtitle, author and kosher
 * tags, a line of flags, an optional link to the original, the description, and, for published
 * recipes only, share pills and a like row. All screen state arrives as MutableState owned by the
 * caller. The composable reads those flags and writes only usePlanned, showDraft and
 * recommendOpen. The version it draws is chosen outside this function.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.AddCircleOutline
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Category
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.User
import com.rendalor.recipes.data.Version
import com.rendalor.recipes.ui.common.Chip
import com.rendalor.recipes.ui.common.Eyebrow
import com.rendalor.recipes.ui.common.AuthorTag
import com.rendalor.recipes.ui.common.KosherTag
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

/**
 * Never writes planned or plannedFailed, so the caller must set them. The caller must also react
 * to usePlanned and showDraft by passing a different version.
 */
@Composable
fun RecipeHeaderContent(coverId: String?, category: Category?, palette: Palette, recipe: Recipe, translation: Translation?, version: Version, controller: NavHostController, contentLang: String, planned: MutableState<Version?>, usePlanned: MutableState<Boolean>, plannedFailed: MutableState<Boolean>, showDraft: MutableState<Boolean>, author: User?, id: String, recommendOpen: MutableState<Boolean>) {
    // Top padding is 20dp when a cover exists and 8dp otherwise. Bottom padding is always 20dp.
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 24.dp)
        .padding(top = if (coverId != null) 20.dp else 8.dp, bottom = 20.dp)) {
        // The category eyebrow appears only when there is no cover and the category is non-null.
        if (coverId == null && category != null) {
            Eyebrow(categoryName(category, contentLang))
            Spacer(Modifier.height(10.dp))
        }

        // Planned version banner (the version the user saved in their plan), or a
        // note when the planned snapshot isn't available.
        if (planned.value != null) {
            Column(modifier = Modifier.fillMaxWidth().border(0.8.dp, palette.accent.copy(alpha = 0.5f), RoundedCornerShape(2.dp)).padding(12.dp)) {
                // Safe to unwrap because the enclosing check has just seen a non-null
                // planned.value.
                val v = planned.value!!
                // With usePlanned on, the wording says the plan's version is on screen and the
                // recipe changed since. With it off, it says the newest version is shown and names
                // the plan's version number.
                Text(if (usePlanned.value) t("זו הגרסה שנבחרה בתכנון (גרסה ${v.version_no}). מאז המתכון עודכן.", "This is the version in your plan (version ${planned.value!!.version_no}). The recipe was updated since.") else t("זו הגרסה העדכנית. בתכנון נבחרה גרסה ${v.version_no}.", "This is the newest version. Your plan has version ${planned.value!!.version_no}."), style = Type.bodySmall)
                // The action only flips usePlanned, so the banner stays and just swaps its wording
                // and label.
                Spacer(Modifier.height(6.dp)); TextAction(if (usePlanned.value) t("לגרסה העדכנית", "See the newest") else t("לגרסה שבתכנון", "See the planned one")) { usePlanned.value = !usePlanned.value }
            }
            Spacer(Modifier.height(14.dp))
        }
        // Shown only while no snapshot exists. If planned later becomes non-null, the banner above
        // takes its place.
        if (plannedFailed.value && planned.value == null) {
            Text(t("הגרסה שנבחרה בתכנון לא נטענה (אין חיבור?). מוצגת כאן הגרסה העדכנית, והכמויות בה עשויות להיות שונות מרשימת הקניות.", "The version in your plan didn't load (no connection?). This is the newest version, and its amounts may differ from your shopping list."), modifier = Modifier.fillMaxWidth().border(0.8.dp, palette.accent.copy(alpha = 0.5f), RoundedCornerShape(2.dp)).padding(12.dp), color = palette.accent, style = Type.bodySmall)
            Spacer(Modifier.height(14.dp))
        }

        // Published / Draft toggle — only when both exist and the author can edit.
        if (recipe.draft != null && recipe.published != null && recipe.canEdit && (planned.value == null || !usePlanned.value)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                Chip(t("מפורסם", "Published"), selected = !showDraft.value) { showDraft.value = false }
                Chip(t("טיוטה", "Draft"), selected = showDraft.value) { showDraft.value = true }
            }
            Spacer(Modifier.height(14.dp))
        } else if (recipe.published == null) {
            // Reached when nothing is published, regardless of canEdit.
            Eyebrow(t("בהכנה · רק אתה רואה אותה", "In the works · only you can see it"), color = palette.accent)
            Spacer(Modifier.height(8.dp))
        }

        // A translation without its own title falls back to the version title.
        val title = if (translation == null) version.title else (translation.title ?: version.title)
        // Titles over 42 characters use Type.title. A 42-character title still gets Type.display.
        SerifText(title, if (title.length > 42) Type.title else Type.display)
        // Without a translation the subtitle is title_alt. With one, the untranslated version
        // title sits under the translated heading.
        val subtitle = if (translation == null) version.title_alt else version.title
        // A null, empty or whitespace-only subtitle skips both the spacer and the text.
        if (!subtitle.isNullOrBlank()) { Spacer(Modifier.height(4.dp)); SerifText(subtitle, Type.heading, color = palette.inkSoft) }
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            AuthorTag(author)
            Spacer(Modifier.width(14.dp))
            // The second argument is true whenever kosher_reviewed_by is set, whatever its value.
            KosherTag(version.kosher_type, version.kosher_reviewed_by != null, version.contains_fish)
        }
        // Meta line: pesach / flags.
        val metaParts = listOfNotNull(
            if (version.pesach == "yes") t("כשר לפסח", "Kosher for Pesach") else null,
            if (version.ai_generated) t("השערת AI", "AI draft") else null,
            if (recipe.source_kind == "drive") t("מהדרייב", "From Drive") else null,
            if (recipe.forked_from_recipe_id != null) t("גרסה שלי", "My version") else null,
            null,
        )
        // listOfNotNull drops every unset flag, including the trailing null. For example, pesach
        // "yes" plus a fork gives two labels joined by the dot separator. With no flags set, the
        // line and its spacer are skipped.
        if (metaParts.isNotEmpty()) { Spacer(Modifier.height(8.dp)); Text(metaParts.joinToString("  ·  "), style = Type.label, color = palette.olive) }
        // The context is read during composition and captured for the click handler that calls
        // openOriginal.
        if (recipe.hasOriginal) { Spacer(Modifier.height(6.dp)); val ctx = LocalContext.current; TextAction(t("הצגת המקור", "Show the original")) { openOriginal(recipe, controller, ctx) } }

        val description = version.description
        // Only null is skipped, so an empty description still adds the 14dp spacer.
        if (description != null) {
            Spacer(Modifier.height(14.dp))
            Text(description, color = palette.inkSoft, style = Type.body)
        }

        if (recipe.published != null) {
            // Recommend, plus the story and kitchen compose routes.
            Spacer(Modifier.height(16.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Each pill has weight 1f, so the three share the row width equally. Recommend
                // only sets recommendOpen. The other two navigate to Routes.compose with their
                // kind string and this recipe id.
                SharePill(Icons.AutoMirrored.Outlined.Send, t("להמליץ", "Recommend"), modifier = Modifier.weight(1f), primary = true) { recommendOpen.value = true }
                SharePill(Icons.Outlined.AddCircleOutline, t("סטורי", "Story"), modifier = Modifier.weight(1f)) { controller.navigate(Routes.compose("story", recipeId = id)) }
                SharePill(Icons.Outlined.PhotoCamera, t("מהמטבח", "From the kitchen"), modifier = Modifier.weight(1f)) { controller.navigate(Routes.compose("kitchen", recipeId = id)) }
            }
            Spacer(Modifier.height(12.dp))
            // Appears only for published recipes, after the share row.
            LikeRow(recipe)
        }
    }
}
