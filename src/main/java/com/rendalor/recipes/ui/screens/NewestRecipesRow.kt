/*
 * Draws a horizontally scrolling row of recipe cards, each 150dp wide, that navigates to the
 * recipe's route when tapped. Each card shows a cover, then a title only when `coverId` finds a
 * cover, then an author tag. The category and author are looked up from the `categories` and
 * `users` states during composition, so changing either state redraws the cards.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Category
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.AuthorTag
import com.rendalor.recipes.ui.common.RecipeCover
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.Type

/**
 * Written as an extension on `LazyItemScope`, so it can only be called from inside an item of an
 * enclosing lazy list.
 */
@Composable
internal fun LazyItemScope.NewestRecipesRow(
    newest: List<Recipe>,
    nav: NavHostController,
    covers: Map<String, String>,
    categories: State<List<Category>>,
    lang: String,
    users: State<Map<String, User>>,
) {
    // The 20dp padding insets the first and last cards, and 14dp separates neighbours.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Keying by id keeps each card's state tied to its recipe when the list reorders.
        // Duplicate ids in `newest` make the lazy row throw.
        items(newest, key = { it.id }) { recipe ->
            Column(
                Modifier.width(150.dp)
                    .clickable { nav.navigate(Routes.recipe(recipe.id)) },
            ) {
                // First of the recipe's category ids that resolves to a known category
                val cat = recipe.category_ids.firstNotNullOfOrNull { id ->
                    categories.value.firstOrNull { it.id == id }
                }
                // At 150dp wide, a 0.78 aspect ratio gives a cover about 192dp tall. When no
                // category id matches, `category` is null.
                RecipeCover(
                    version = recipe.current,
                    coverId = coverId(recipe, covers),
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(0.78f)
                        .clip(RoundedCornerShape(2.dp)),
                    category = cat?.let { categoryName(it, lang) },
                    fallbackTitle = true,
                )
                Spacer(Modifier.height(8.dp))
                // When `coverId` returns null, no title is drawn here. When `recipe.current` is
                // null, the title is an empty string.
                if (coverId(recipe, covers) != null) {
                    SerifText(
                        recipe.current?.let { titleFor(it, LocalLang.current) }.orEmpty(),
                        style = Type.cardTitle.copy(fontSize = 15.sp),
                        maxLines = 2,
                    )
                }
                // An `owner_id` that isn't in `users` passes null to `AuthorTag`.
                AuthorTag(users.value[recipe.owner_id])
            }
        }
    }
}
