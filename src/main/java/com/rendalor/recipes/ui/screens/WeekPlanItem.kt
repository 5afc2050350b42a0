/*
 * Draws one plan per lazy list position: the item at the given index is read from the list, shown
 * as a tappable row with its title and a one-line summary, and followed by an inset divider. The
 * author check reads the current user and user map through State, so rows recompose when either
 * changes.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Plan
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.AuthorTag
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

// List row for one plan; opens the plan when tapped and tags plans owned by other users.
internal class WeekPlanItem(
    private val items: List<Plan>,
    private val nav: NavHostController,
    private val palette: Palette,
    private val me: State<User?>,
    private val users: State<Map<String, User>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within the list's bounds, or this read throws.
        val plan = items[index]
        // The clickable modifier comes before padding, so the padded margin is part of the tap
        // target, and a tap navigates to the route built from the plan's id.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { nav.navigate(Routes.plan(plan.id)) }
                .padding(horizontal = 20.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives the text column all width left over, pushing any author tag to the
            // row's end.
            Column(Modifier.weight(1f)) {
                SerifText(plan.title, Type.cardTitle)
                val dishes = t("\u05de\u05e0\u05d5\u05ea", "dishes")
                // The suffix is added only when sharing equals exactly "family"; any other value
                // gives an empty suffix.
                val shared = if (plan.sharing == "family") {
                    " \u00b7 " + t("\u05de\u05e9\u05d5\u05ea\u05e3", "shared")
                } else {
                    ""
                }
                // The count is the size of the entries list, so a plan with three entries and
                // family sharing shows its start date, "3", the dishes word, then the shared
                // suffix.
                Text(
                    text = "${plan.start_date} \u00b7 ${plan.entries.size} $dishes$shared",
                    color = palette.inkSoft,
                    style = Type.label,
                )
            }
            // When no user is loaded, me.value is null, so the tag appears for every plan with a
            // non-null owner.
            if (plan.owner_id != me.value?.id) {
                // An owner missing from the map passes null to AuthorTag.
                AuthorTag(users.value[plan.owner_id])
            }
        }
        // The divider follows every row, the last included, inset 20 dp to line up with the row's
        // padding.
        Hairline(Modifier.padding(horizontal = 20.dp))
    }
}
