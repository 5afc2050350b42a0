/*
 * Renders one shopping item row in a lazy list by taking the item at the given index and passing
 * it to ShoppingRow together with its callbacks. The shared expanded holder keeps at most one item
 * id, so expanding one row collapses whichever row was open before. Edits and deletions reach repo
 * only while me.value holds a user, while moving to the pantry and opening a recipe run without
 * that check.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.ShoppingItem
import com.rendalor.recipes.data.ShoppingList
import com.rendalor.recipes.data.User

/** One shopping item row of a list. */
class ListScreenItemContent(
    private val items: List<ShoppingItem>,
    private val list: ShoppingList,
    private val repo: Repo,
    private val id: String,
    private val me: State<User?>,
    private val nav: NavHostController,
    private val expanded: MutableState<String?>,
    private val users: State<Map<String, User>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The caller must pass an index inside items; any other index makes this lookup throw.
        val item = items[index]
        val isExpanded = expanded.value == item.id
        // familyShared is true only when list.sharing is exactly "family", and the pantry move
        // receives the same test. Toggling works on the shared id: with "a" expanded, toggling "a"
        // sets null, and toggling "b" sets "b".
        ShoppingRow(
            item = item,
            expanded = isExpanded,
            users = users.value,
            familyShared = list.sharing == "family",
            myUserId = me.value?.id,
            onChange = { fields ->
                val user = me.value

                if (user != null) {
                    // With no user loaded, the change is dropped and not kept for later.
                    repo.updateItem(id, item.id, fields, user)
                }
            },
            onToggleExpand = { expanded.value = if (expanded.value == item.id) null else item.id },
            onDelete = {
                val user = me.value

                if (user != null) {
                    repo.removeItem(id, item.id, user)
                }
            },
            onMoveToPantry = { repo.moveItemToPantry(id, item, list.sharing == "family") },
            onOpenRecipe = { nav.navigate(Routes.recipe(it)) },
        )
    }
}
