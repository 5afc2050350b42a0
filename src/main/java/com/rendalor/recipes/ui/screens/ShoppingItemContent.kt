/*
 * Renders the shopping item at a given index through ShoppingRow, where every callback but uncheck
 * is a no-op.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.ShoppingItem
import com.rendalor.recipes.data.ShoppingList
import com.rendalor.recipes.data.User

internal class ShoppingItemContent(
    private val items: List<ShoppingItem>,
    private val list: ShoppingList,
    private val repo: Repo,
    private val id: String,
    private val meState: State<User?>,
    private val usersState: State<Map<String, User>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // i must be a valid index into items, or this throws.
        val item = items[i]
        // Reading usersState.value and meState.value here ties the row to those states; the
        // sharing flag is true only when list.sharing is exactly "family".
        ShoppingRow(
            item,
            false,
            usersState.value,
            list.sharing == "family",
            meState.value?.id,
            IgnoreString,
            NoOpAction,
            remember(repo, id, list, meState, item) {
                // Keyed on repo, id, list, meState and item, so the same SetItemUnchecked is
                // reused until one of them changes.
                SetItemUnchecked(item, repo, id, list, meState)
            },
            IgnoreDelete,
            IgnoreText,
        )
    }
}
