/*
 * Queues a DELETE request for one item of list id, handing repo a step that drops that item from
 * the locally stored list.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.ShoppingItem
import com.rendalor.recipes.data.ShoppingList

internal class DeleteItemAction(
    private val repo: Repo,
    private val id: String,
    private val item: ShoppingItem,
    private val list: ShoppingList,
) : () -> Unit {
    override fun invoke() {
        // The local step is built from the list captured when this action was created, so the
        // saved copy is based on that snapshot.
        repo.enqueue(
            "DELETE",
            "/lists/$id/items/${item.id}",
            null,
            "delete",
            RemoveItemLocally(repo, id, list, item)::removeAndSave,
        )
    }
}
