/*
 * Wraps setChecked with false for one item, so unchecking can be passed as a plain no-argument
 * callback.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.State

import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.ShoppingItem
import com.rendalor.recipes.data.ShoppingList
import com.rendalor.recipes.data.User

internal class SetItemUnchecked(
    private val item: ShoppingItem,
    private val repo: Repo,
    private val id: String,
    private val list: ShoppingList,
    private val meState: State<User?>,
) : () -> Unit {
    /**
     * meState is passed as the State itself, so setChecked receives the holder rather than a user
     * value read at construction.
     */
    override fun invoke() = setChecked(repo, id, list, meState, item, false)
}
