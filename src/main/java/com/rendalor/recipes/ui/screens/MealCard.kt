/*
 * Renders one meal as a clickable rounded card. The top is a cover image area with a badge
 * counting the extra photos. Below it are the title, the date, the owner's name and, in full mode,
 * the linked recipe and dish names. Palette and language come from composition locals. The user
 * and recipe maps are collected from Graph.repo as state, so the card recomposes when either map
 * changes.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.RestaurantMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Meal
import com.rendalor.recipes.ui.common.RemoteImage
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.ui.theme.localLang
import com.rendalor.recipes.ui.theme.localPalette

@Composable
fun MealCard(
    meal: Meal,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    onClick: () -> Unit,
) {
    val C = localPalette.current
    val lang = localLang.current
    // Lookups into these maps can miss. Each use below handles a missing entry by dropping text
    // rather than failing.
    val usersById by Graph.repo.usersById.collectAsState()
    val recipesById by Graph.repo.recipesById.collectAsState()

    // Clip comes before background and clickable so that both the fill and the click ripple keep
    // the rounded corners.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(C.paperDeep)
            .clickable(onClick = onClick),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(if (compact) 1f else 1.35f),
        ) {
            // The first media id serves as the cover. An empty list falls through to the
            // stone-coloured placeholder with a menu icon.
            val cover = meal.media_ids.firstOrNull()
            if (cover != null) {
                RemoteImage(
                    id = cover,
                    tier = "medium",
                    modifier = Modifier.fillMaxSize(),
                    background = C.stone,
                )
            } else {
                Box(
                    modifier = Modifier.fillMaxSize().background(C.stone),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Outlined.RestaurantMenu,
                        null,
                        tint = C.inkSoft,
                        modifier = Modifier.size(34.dp),
                    )
                }
            }
            // The badge counts only photos beyond the cover, so three media ids show "+2" and a
            // single photo shows no badge.
            if (meal.media_ids.size > 1) {
                Text(
                    "+${meal.media_ids.size - 1}",
                    color = Color.White,
                    style = Type.label,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(8.dp)
                        .clip(RoundedCornerShape(50))
                        .background(Color.Black.copy(alpha = 0.45f))
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                )
            }
        }
        Column(Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
            SerifText(meal.title, style = Type.cardTitle, maxLines = 1)
            val date = mealDate(meal.eaten_on, lang)
            // The separator and name are added only when the owner resolves to a display name.
            // Otherwise this is empty and the line shows just the date.
            val who = usersById[meal.owner_id]?.display_name?.let { " · $it" }.orEmpty()
            Text("$date$who", style = Type.label, color = C.inkSoft, maxLines = 1)
            // The names line appears only in full cards and only when the meal links recipes or
            // lists dishes.
            if (!compact && (meal.recipe_ids.isNotEmpty() || meal.dishes.isNotEmpty())) {
                Spacer(Modifier.height(6.dp))
                // Recipe ids whose lookup yields null are dropped. Recipe titles come before dish
                // names, so recipe "Soup" plus dish "Bread" gives "Soup · Bread".
                val names = (meal.recipe_ids.mapNotNull { id ->
                    recipesById[id]?.current?.titleFor(lang)
                } + meal.dishes).joinToString(" · ")
                Text(names, style = Type.bodySmall, color = C.ink, maxLines = 2)
            }
        }
    }
}
