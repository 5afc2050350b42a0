/*
 * Saves a copy of a shopping list with one item removed to the repo's local store, under the
 * "list" kind and the list id.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.ShoppingItem
import com.rendalor.recipes.data.ShoppingList
import com.rendalor.recipes.data.json

internal class RemoveItemLocally(
    private val repo: Repo,
    private val id: String,
    private val list: ShoppingList,
    private val item: ShoppingItem,
) {
    suspend fun removeAndSave() {
        repo.putLocal(
            "list",
            id,
            json.encodeToJsonElement(
                ShoppingList.serializer(),
                list.copy(items = list.items.filter { it.id != item.id }),
            ),
        )
    }
}
