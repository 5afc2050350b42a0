/*
 * Draws one chat message as a bubble in a lazy list and, for a recipe proposal, adds a button that
 * saves it as a draft. The class holds the data and services that each row needs, so the list
 * calls it with only the row's index. The save button passes the message, the shared thread state
 * and the message list to ApplyRecipeAction, which does the saving.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

import kotlinx.coroutines.CoroutineScope

internal class ChefMessageItem(
    private val items: List<ChatMsg>,
    private val palette: Palette,
    private val coroutineScope: CoroutineScope,
    private val repo: Repo,
    private val nav: NavHostController,
    private val lang: String,
    private val threadDelegate: MutableState<String>,
    private val msgs: SnapshotStateList<ChatMsg>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie in 0 until items.size, or this read throws.
        val m = items[index]
        // Only the exact role "user" is treated as the user's own message; every other role,
        // "error" included, gets the other style.
        val isU = m.role == "user"
        // User bubbles sit at the end side of the row and all others at the start.
        Row(Modifier.fillMaxWidth().padding(vertical = 6.dp),
            horizontalArrangement = if (isU) Arrangement.End else Arrangement.Start) {
            // Bubbles are at most 320dp wide, and only non-user bubbles get the 0.8dp stone
            // border.
            Column(Modifier
                .widthIn(max = 320.dp)
                .background(if (isU) palette.paperDeep else palette.paper)
                .border(if (isU) 0.dp else 0.8.dp, palette.stone, RoundedCornerShape(2.dp))
                .padding(14.dp)) {
                Text(m.text, color = if (m.role == "error") palette.accent else palette.ink, style = Type.body)
                // The save button appears only when the message is a proposal and its index is
                // zero or more, so a proposal with index -1 shows text only.
                if (m.proposal && m.index >= 0) {
                    Spacer(Modifier.height(10.dp))
                    TextAction(t("לשמור כטיוטה", "Save as a draft"),
                        onClick = remember(coroutineScope, repo, m, nav, lang) {
                            ApplyRecipeAction(
                                coroutineScope,
                                repo,
                                m,
                                threadDelegate,
                                nav,
                                msgs,
                                lang,
                            )
                        })
                }
            }
        }
    }
}
