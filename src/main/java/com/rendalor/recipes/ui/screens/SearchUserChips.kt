/*
 * Draws a red heart chip for each user who liked at least one loaded recipe; tapping sets lovedBy
 * to that user, and tapping again clears it.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.Chip
import com.rendalor.recipes.ui.common.t

@Composable
internal fun FlowRowScope.SearchUserChips(users: State<Map<String, User>>, recipes: State<List<Recipe>>, q: MutableState<SearchQuery>) {
    // Users whose id is in no recipe's liked_by list get no chip; admins are not excluded here.
    for (u in users.value.values.sortedWith(SearchUserOrder()).filter { u -> recipes.value.any { it.liked_by.contains(u.id) } }) {
        Chip("❤ " + t("${u.display_name} אהבה", "${u.display_name} loved"), q.value.lovedBy == u.id,
            color = Color(0xFFE5483D), onClick = { q.value = q.value.copy(lovedBy = if (q.value.lovedBy == u.id) null else u.id) })
    }
}
