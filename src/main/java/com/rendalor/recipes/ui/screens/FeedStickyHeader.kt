/*
 * Draws one lazy-list item: a pill-shaped two-way tab switch and a shuffle sign side by side, with
 * a hairline under them. Tapping a tab that is not already selected writes the shared tab state,
 * then launches a scroll back to the top in the given coroutine scope. Tapping the selected tab
 * does nothing. The shuffle sign shows as on while the order is Mixed.
 */
package com.rendalor.recipes.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Sticky header: the kitchen / recipes tab switch and the shuffle toggle
// in one row, above a hairline.
internal class FeedStickyHeader(
    private val palette: Palette,
    private val order: MutableState<FeedOrder>,
    private val seed: MutableLongState,
    private val context: Context,
    private val part: String,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val snackbar: SnackbarHostState,
    private val lang: String,
    private val tab: MutableState<FeedTab>,
) {
    /**
     * As an extension on LazyItemScope, this can only be called from inside a lazy list item
     * block.
     */
    @Composable
    fun LazyItemScope.Content() {
        // The paper background spans the full width, so the header is drawn opaque over whatever
        // lies behind it.
        Column (
            Modifier
                .fillMaxWidth()
                .background(palette.paper),
            Arrangement.Top,
            Alignment.Start
        ) {
            Row (
                Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 8.dp, end = 10.dp, bottom = 8.dp),
                Arrangement.Start,
                Alignment.CenterVertically
            ) {
                // Weight 1 lets the pill take whatever width the spacer and shuffle sign leave. A
                // 50 percent corner radius makes it round-ended, and clip and border share that
                // shape so the outline matches the clipped edge.
                Row (
                    Modifier
                        .weight(1f)
                        .clip(
                            RoundedCornerShape(50)
                        )
                        .border(0.8.dp, palette.stone, RoundedCornerShape(50))
                        .padding(3.dp),
                    Arrangement.Start,
                    Alignment.Top
                ) {
                    // Both tabs take weight 1, so they split the pill's width evenly.
                    PartTab(
                        t("\u05de\u05d4\u05de\u05d8\u05d1\u05d7", "From the kitchen"),
                        tab.value == FeedTab.Kitchen,
                        Modifier.weight(1f)
                    ) {
                        // This guard skips both the state write and the scroll when the tapped tab
                        // is already selected.
                        if (tab.value != FeedTab.Kitchen) {
                            tab.value = FeedTab.Kitchen
                            scope.launch { listState.scrollFeedToTop() }
                        }
                    }
                    // Like the kitchen tab, but it selects Recipes.
                    PartTab(
                        t("\u05de\u05ea\u05db\u05d5\u05e0\u05d9\u05dd","Recipes"),
                        tab.value == FeedTab.Recipes,
                        Modifier.weight(1f)
                    ) {
                        if (tab.value != FeedTab.Recipes) {
                            tab.value = FeedTab.Recipes
                            scope.launch { listState.scrollFeedToTop() }
                        }
                    }
                }
                Spacer(Modifier.width(8.dp))
                // Toggling is handed entirely to toggleOrder, which gets order and seed as mutable
                // state along with the list state and snackbar host.
                ShuffleSign(order.value == FeedOrder.Mixed) {
                    toggleOrder(context, part, scope, order, seed, listState, snackbar, lang)
                }
            }
            // The hairline sits inside the opaque column, below the row.
            Hairline()
        }
    }
}
