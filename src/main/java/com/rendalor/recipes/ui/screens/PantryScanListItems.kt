/*
 * Holds four composable lambdas whose receiver is LazyItemScope, so they can only be called inside
 * a lazy list item's content. The two section headers share one layout: a 20 dp spacer, a serif
 * heading and a hairline divider. The other two are a loading indicator and a one-line status
 * note.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.Loading
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.StatusLine
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Type

// Shared list items of the AI screen.
object PantryScanListItems {

    /**
     * Calls Loading with no arguments, so it takes that composable's defaults, and the scope
     * receiver goes unused.
     */
    internal val loading: @Composable LazyItemScope.() -> Unit = {
        Loading()
    }

    /**
     * The 20 dp spacer separates this section from the items above it, and the Hairline divides
     * the heading from the rows that follow.
     */
    internal val canMakeHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(20.dp))
        SerifText(t("אפשר להכין עכשיו", "You can make now"), Type.heading)
        Hairline()
    }

    /**
     * A status line with 8 dp of padding above and below, whose text points the reader to the
     * missing-items section further down.
     */
    internal val noFullMatchNote: @Composable LazyItemScope.() -> Unit = {
        StatusLine(t("אין התאמה מלאה. ראי למטה מה חסר.", "No full match. See below what's missing."), Modifier.padding(vertical = 8.dp))
    }

    /**
     * Uses the same spacer, heading and hairline layout as canMakeHeader. The "1–2" count is fixed
     * in the text and is not computed here.
     */
    internal val missingItemsHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(20.dp))
        SerifText(t("חסרים 1–2 מוצרים", "Missing 1–2 items"), Type.heading)
        Hairline()
    }
}
