/*
 * Draws an overflow icon that opens a dropdown of list actions. The open state lives in the
 * caller's MutableState: the icon sets it true, and dismissing the menu or clicking any item sets
 * it false. Sharing and clearing are queued through repo.enqueue and not awaited. Leaving runs
 * leaveList in the given scope, which also gets the nav controller. Owner-only items appear only
 * when list.owner_id equals me.value?.id.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.navigation.NavHostController
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.ShoppingList
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.IconAction
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The ⋮ overflow with the Collaborate (share), Clear-completed, Leave-&-delete actions. */
@Composable
internal fun ListScreenMoreButton(
    p: Palette,
    menu: MutableState<Boolean>,
    list: ShoppingList,
    repo: Repo,
    id: String,
    scope: CoroutineScope,
    nav: NavHostController,
    me: State<User?>,
) {
    // The Box is the anchor that the DropdownMenu places itself against.
    Box(contentAlignment = Alignment.TopStart) {
        // This only opens the menu; closing is left to onDismissRequest and to each item's
        // onClick.
        IconAction(Icons.Outlined.MoreVert, t("עוד", "More")) { menu.value = true }
        DropdownMenu(
            expanded = menu.value, onDismissRequest = { menu.value = false },
            containerColor = p.paper,
        ) {
            // Collaborate — owner-only toggle between family and private sharing.
            if (list.owner_id == me.value?.id) {
                // The next value comes from the list as it stands now: "family" becomes "private",
                // and any other value, including "private", becomes "family".
                DropdownMenuItem(
                    text = { ListShareLabel(list) },
                    onClick = {
                        menu.value = false
                        val next = if (list.sharing == "family") "private" else "family"
                        repo.enqueue("PATCH", "/lists/$id",
                            """{"sharing":"$next"}""", label = "share")
                    },
                )
            }
            // Every viewer gets this item, not just the owner; the request has no body, so it
            // passes null.
            DropdownMenuItem(
                text = { Text(t("מחיקת שורות מסומנות", "Clear completed")) },
                onClick = {
                    menu.value = false
                    repo.enqueue("POST", "/lists/$id/clear-checked", null, label = "clear")
                },
            )
            // Leave & delete — owner-only, not offered for the default list.
            if (list.owner_id == me.value?.id && !list.is_default) DropdownMenuItem(
                text = { ListLeaveLabel(p) },
                onClick = {
                    menu.value = false
                    scope.launch { leaveList(repo, id, nav) }
                },
            )
        }
    }
}
