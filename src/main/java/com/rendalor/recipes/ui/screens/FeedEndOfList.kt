/*
 * Renders the footer that follows the last feed item: a centred label between two thin rules, then
 * a text action. The action launches a coroutine in the given scope that animates the given
 * LazyListState to index 0. For the action to scroll the feed, the scope and state must be the
 * ones that drive the feed's list.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Footer after the last feed item, with an action that scrolls back to the top.
internal class FeedEndOfList(private val scope: CoroutineScope, private val state: LazyListState, private val palette: Palette) {
    /**
     * Marked composable because it emits UI, so call it only from a composition, such as a lazy
     * list item block.
     */
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        // The two 40 by 1 dp boxes in palette.stone draw short horizontal rules on either side of
        // the label, and the spaces around the text keep the label off them. animateScrollToItem
        // is a suspend call, so the click starts it with scope.launch instead of calling it
        // directly.
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 28.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            content = {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                    content = {
                        Box(modifier = Modifier.size(width = 40.dp, height = 1.dp).background(palette.stone))
                        Text(
                            text = "  " + t("זהו, ראית הכול", "That's everything") + "  ",
                            color = palette.inkSoft,
                            style = Type.label,
                        )
                        Box(modifier = Modifier.size(width = 40.dp, height = 1.dp).background(palette.stone))
                    },
                )
                Spacer(modifier = Modifier.height(10.dp))
                TextAction(
                    text = t("לחזור למעלה", "Back to the top"),
                    onClick = { scope.launch { state.animateScrollToItem(0) } },
                )
            },
        )
    }
}
