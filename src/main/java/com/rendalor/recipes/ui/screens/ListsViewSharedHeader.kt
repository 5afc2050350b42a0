/*
 * Draws the heading of the shared-lists section inside a lazy list item: a row holding the serif
 * title and a "+ Shared list" action, followed by a thin divider. Tapping the action only sets the
 * newShared flag passed in at construction, and any code holding that same state decides what
 * happens next.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Type

/** "Shared" header row with the "+ Shared list" action. */
internal class ListsViewSharedHeader(
    private val newShared: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .padding(horizontal = 20.dp, vertical = 24.dp)
                    .fillMaxWidth(),
            ) {
                // Weight 1f gives the title all the width left over after the action, which pushes
                // the action to the row's end.
                SerifText(text = t("משותפות", "Shared"), style = Type.heading, modifier = Modifier.weight(1f))
                // Only true is written here; clearing the flag is left to other code holding the
                // same state.
                TextAction(t("+ רשימה משותפת", "+ Shared list"), onClick = { newShared.value = true })
            }
        // The divider is a separate child after the Row, with the same 20 dp side inset but none
        // of the row's 24 dp vertical padding.
        Hairline(Modifier.padding(horizontal = 20.dp))
    }
}
