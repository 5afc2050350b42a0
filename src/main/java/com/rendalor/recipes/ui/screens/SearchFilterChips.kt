/*
 * Draws toggle chips that edit one shared search query: kosher type, time limit, Pesach flag and a
 * non-admin author. Each tap writes a new copy of the query back into the same state.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.Chip
import com.rendalor.recipes.ui.common.parseColor
import com.rendalor.recipes.ui.common.t

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.SearchFilterChips(users: State<Map<String, User>>, q: MutableState<SearchQuery>) {
    // kosher chips
    for ((k, label) in listOf("meat" to t("בשרי", "Meat"), "dairy" to t("חלבי", "Dairy"), "pareve" to t("פרווה", "Pareve"))) {
        // Tapping the selected kosher chip sets it to null; tapping another replaces it, so at
        // most one type is set.
        Chip(label, q.value.kosher == k, onClick = { q.value = q.value.copy(kosher = if (q.value.kosher == k) null else k) })
    }
    // Both time chips share maxMinutes: with 30 set, tapping the hour chip sets 60 and deselects
    // this one.
    Chip(t("עד 30 דק'", "≤ 30 min"), q.value.maxMinutes == 30, onClick = { q.value = q.value.copy(maxMinutes = if (q.value.maxMinutes == 30) null else 30) })
    Chip(t("עד שעה", "≤ 1 hour"), q.value.maxMinutes == 60, onClick = { q.value = q.value.copy(maxMinutes = if (q.value.maxMinutes == 60) null else 60) })
    Chip(t("כשר לפסח", "Pesach"), q.value.pesach, onClick = { q.value = q.value.copy(pesach = !q.value.pesach) })
    // author chips
    for (u in users.value.values.filter { it.role != "admin" }.sortedWith(SearchFilterUserOrder())) {
        // Authors come in display-name order and take their signature color; tapping again clears
        // the filter.
        Chip(u.display_name, q.value.author == u.id, color = parseColor(u.signature_color), onClick =
            { q.value = q.value.copy(author = if (q.value.author == u.id) null else u.id) })
    }
}
