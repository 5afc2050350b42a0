/*
 * Emits one selectable chip per shopping list into the caller's flow row. A tap stores that list's
 * id in the caller-owned `listId`. While `listId` is null, the first list is shown as selected.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.rendalor.recipes.data.ShoppingList
import com.rendalor.recipes.ui.common.Chip
import com.rendalor.recipes.ui.common.t

@Composable
internal fun FlowRowScope.WantToMakeListChips(
    myLists: List<ShoppingList>,
    listId: MutableState<String?>,
) {
    for (l in myLists) {
        Chip(
            label = l.title +
                if (l.sharing ==
                    "family"
                ) {
                    " · " + t("משותפת", "shared")
                } else {
                    ""
                },
            selected = (listId.value ?: myLists.first().id) == l.id,
            onClick = { listId.value = l.id }
        )
    }
}
