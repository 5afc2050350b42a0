/*
 * Lazy list item that shows the message given at construction in a status line with 20 dp padding
 * on all sides.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.ui.common.StatusLine

internal class SearchStatusItem(private val message: String) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        StatusLine(message, Modifier.padding(20.dp))
    }
}
