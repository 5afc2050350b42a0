/*
 * Shows one meal looked up by id in the repository's meal list: an optional swipeable photo pager
 * with page dots, then the title, owner and date, an optional note, linked recipes and free-text
 * dishes. Several repository flows are collected as state, so the screen recomposes when meals,
 * users, recipes, posts or the current user change. Owners of the meal also get edit and delete
 * actions, and delete goes through a confirmation dialog before anything is removed. An id with no
 * matching meal renders only a back bar and an empty-state message.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Routes
import com.rendalor.recipes.ui.common.*
import com.rendalor.recipes.ui.theme.*
import kotlinx.coroutines.launch

@Composable
fun MealScreen(id: String) {
    val navController = LocalNav.current
    val pal = LocalPalette.current
    val lang = LocalLang.current
    val meals by Graph.repo.meals.collectAsState()
    val usersById by Graph.repo.usersById.collectAsState()
    val recipesById by Graph.repo.recipesById.collectAsState()
    val posts by Graph.repo.posts.collectAsState()
    // The cover map is rebuilt only when the posts list changes, not on every recomposition such
    // as a pager swipe.
    val covers = remember(posts) { coverMap(posts) }
    val me by Graph.repo.me.collectAsState()
    val scope = rememberCoroutineScope()
    var confirmDelete by remember { mutableStateOf(false) }

    // A null result covers both a meal that has not loaded and one already deleted; the early
    // return keeps every later line working on a non-null meal.
    val m = meals.firstOrNull { it.id == id }
    if (m == null) {
        Column {
            TopBar(onBack = { navController.popBackStack() })
            EmptyState(t("הארוחה לא נמצאה", "Meal not found"))
        }
        return
    }
    // With no signed-in user, me?.id is null, so mine is true only if owner_id is also null.
    val mine = m.owner_id == me?.id
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        TopBar(
            title = null, onBack = { navController.popBackStack() },
            actions = {
                if (mine) {
                    IconAction(Icons.Outlined.Edit, t("עריכה", "Edit")) { navController.navigate("meal-edit?id=${m.id}") }
                    IconAction(Icons.Outlined.DeleteOutline, t("מחיקה", "Delete")) { confirmDelete = true }
                }
            },
        )
        if (m.media_ids.isNotEmpty()) {
            // The page count lambda reads media_ids.size, so a meal with three images gives pages
            // 0 to 2.
            val pager = rememberPagerState { m.media_ids.size }
            Box(Modifier.fillMaxWidth().aspectRatio(1f)) {
                HorizontalPager(pager, Modifier.fillMaxSize()) { i ->
                    RemoteImage(m.media_ids[i], "full", Modifier.fillMaxSize(), background = pal.stone)
                }
                // Dots appear only when there is more than one image, since a single dot would
                // tell nothing.
                if (m.media_ids.size > 1) {
                    Row(Modifier.align(Alignment.BottomCenter).padding(10.dp), horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
                        for (i in m.media_ids.indices) {
                            // Reading currentPage here recomposes the dots as the user swipes: the
                            // current dot is 16dp wide and fully opaque, the others 6dp at 55%
                            // alpha.
                            val cur = i == pager.currentPage
                            Box(
                                Modifier.size(width = if (cur) 16.dp else 6.dp, height = 6.dp).clip(RoundedCornerShape(50))
                                    .background(Color.White.copy(alpha = if (cur) 1f else 0.55f)),
                            )
                        }
                    }
                }
            }
        }
        Column(Modifier.padding(20.dp)) {
            SerifText(m.title, Type.display)
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The owner may be missing from usersById; the avatar then gets null and the label
                // starts with an empty name before the date.
                val u = usersById[m.owner_id]
                Avatar(u, 24.dp)
                Spacer(Modifier.width(8.dp))
                Text("${u?.display_name ?: ""} · ${mealDate(m.eaten_on, lang)}", style = Type.label, color = pal.inkSoft)
            }
            // Blank or null notes add neither the text nor its spacer, so the layout does not keep
            // an empty gap.
            if (!m.note.isNullOrBlank()) {
                Spacer(Modifier.height(14.dp))
                Text(m.note, style = Type.body)
            }

            Spacer(Modifier.height(22.dp))
            Eyebrow(t("המתכונים בארוחה", "The recipes in this meal"))
            Spacer(Modifier.height(8.dp))
            // The placeholder shows only when both lists are empty, so a meal with dishes but no
            // recipe ids shows just its dishes.
            if (m.recipe_ids.isEmpty() && m.dishes.isEmpty()) {
                Text(t("לא סומנו מתכונים", "No recipes marked"), style = Type.bodySmall, color = pal.inkSoft)
            }
            m.recipe_ids.forEach { rid ->
                val r = recipesById[rid] ?: return@forEach
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                        .clickable { navController.navigate(Routes.recipe(rid)) }
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The cover comes from the post-derived cover map, drawn as a 64dp thumbnail
                    // with rounded corners.
                    RecipeCover(r.current, r.coverId(covers), Modifier.size(64.dp).clip(RoundedCornerShape(12.dp)), thumb = true)
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f)) {
                        // A recipe with no current version shows an empty title rather than
                        // failing.
                        SerifText(r.current?.titleFor(lang) ?: "", Type.cardTitle, maxLines = 2)
                        AuthorTag(usersById[r.owner_id])
                    }
                    Text("›", style = Type.heading, color = pal.inkSoft)
                }
                Hairline()
            }
            // Dishes are plain names with no recipe behind them, so their rows have no click
            // target and show a plate icon instead of a cover.
            m.dishes.forEach { name ->
                Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(64.dp).clip(RoundedCornerShape(12.dp)).background(pal.paperDeep), contentAlignment = Alignment.Center) {
                        Text("🍽", style = Type.heading)
                    }
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f)) {
                        SerifText(name, Type.cardTitle, maxLines = 2)
                        Text(t("בלי מתכון", "No recipe"), style = Type.label, color = pal.inkSoft)
                    }
                }
                Hairline()
            }
        }
        if (confirmDelete) {
            AlertDialog(
                onDismissRequest = { confirmDelete = false },
                confirmButton = {
                    TextAction(t("מחיקה", "Delete"), color = pal.accent) {
                        // Closing the dialog first stops it from showing again if the screen
                        // recomposes before it leaves.
                        confirmDelete = false
                        // The local removal runs in a coroutine and is not awaited, so the queued
                        // request and the navigation below happen at once.
                        scope.launch { deleteMealLocal(m) }
                        // The server DELETE is queued with no body and a short description; the
                        // local delete above does not wait for it.
                        Graph.repo.enqueue("DELETE", "/meals/${m.id}", null, "delete meal")
                        // Popping back right away leaves this screen, which would otherwise fall
                        // into the meal-not-found state once the local delete lands.
                        navController.popBackStack()
                    }
                },
                dismissButton = { TextAction(t("ביטול", "Cancel"), color = pal.ink) { confirmDelete = false } },
                title = { Text(t("למחוק את הארוחה?", "Delete this meal?"), style = Type.heading) },
                containerColor = pal.paper,
            )
        }
    }
}
