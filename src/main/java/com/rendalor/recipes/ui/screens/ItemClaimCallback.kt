/*
 * Bundles the item, repo, list id, list and current-user state into a one-argument callback that
 * passes the picked name on to setClaim.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.State
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.ShoppingItem
import com.rendalor.recipes.data.ShoppingList
import com.rendalor.recipes.data.User

/** Claim picker callback: stamps the chosen name as the item's claim. */
internal class ItemClaimCallback(
    private val item: ShoppingItem,
    private val repo: Repo,
    private val id: String,
    private val list: ShoppingList,
    private val me: State<User?>,
) : Function1<String?, Unit> {
    override fun invoke(name: String?) {
        // A null name goes through to setClaim unchanged.
        setClaim(repo, id, list, me, item, name)
    }
}
