/*
 * Renders the kitchen section of a lazy list: a spacer, a bilingual header, then one clickable row
 * per chef. The class is itself a composable function of LazyItemScope, so an instance can stand
 * in for a lazy item's content lambda; the scope parameter goes unused. The chefs come from the
 * current value of the users state, and reading it inside invoke makes the section recompose
 * whenever that map changes.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.SectionHeader
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.parseColor
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

/** The plain chef list -- a colored dash, the name, and a recipe count. */
private class ChefList(
    private val users: State<Map<String, User>>,
    private val library: List<Recipe>,
    private val nav: NavHostController,
    private val p: Palette,
) :
    @Composable
    (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(p1: LazyItemScope) {
    Spacer(Modifier.height(24.dp))
    SectionHeader(t("מהמטבח של", "From the kitchen of"))
    Spacer(Modifier.height(8.dp))
    // Users whose role is exactly "admin" are dropped. The rest are ordered by display_name using
    // String's natural comparison, so the order is case-sensitive and ignores locale.
    val chefs = users.value.values.filter { it.role != "admin" }.sortedBy { it.display_name }
    chefs.forEach { c ->
      val count = library.count { it.owner_id == c.id }
      Row(
          Modifier.fillMaxWidth()
              .clickable(onClick = { nav.navigate("search?author=" + c.id) })
              .padding(horizontal = 20.dp, vertical = 14.dp),
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically,
      ) {
        Box(Modifier.size(width = 18.dp, height = 1.5f.dp).background(parseColor(c.signature_color)))
        Spacer(Modifier.width(14.dp))
        // Giving the name weight(1f) lets it take all the width left after the dash and spacer,
        // which pushes the count to the row's end.
        SerifText(c.display_name, Type.heading, Modifier.weight(1f))
        Text(count.toString(), color = p.inkSoft, style = Type.label)
      }
    }
  }
}
