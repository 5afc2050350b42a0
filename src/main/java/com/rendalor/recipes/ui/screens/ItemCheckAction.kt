/*
 * Bundles the item, repo, list id, list and current-user state into a no-argument callback that
 * calls setChecked with true, so a tap can mark the item checked.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.State
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.ShoppingItem
import com.rendalor.recipes.data.ShoppingList
import com.rendalor.recipes.data.User

/** Marks the item as checked (bought). */
internal class ItemCheckAction(
    private val item: ShoppingItem,
    private val repo: Repo,
    private val id: String,
    private val list: ShoppingList,
    private val me: State<User?>,
) : Function0<Unit> {
    override fun invoke() {
        setChecked(repo, id, list, me, item, true)
    }
}
