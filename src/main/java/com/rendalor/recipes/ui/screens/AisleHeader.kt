/*
 * Shows an aisle group's heading in a lazy list as a padded Eyebrow whose text comes from
 * aisleName with the stored aisle and language.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.ui.common.Eyebrow

/** Header item naming the aisle of a group of list items. */
internal class AisleHeader(
    private val aisle: String?,
    private val lang: String,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The aisle must be non-null by the time this runs, since the !! throws otherwise.
        Eyebrow(
            aisleName(aisle!!, lang),
            modifier = Modifier.padding(start = 20.dp, top = 18.dp, end = 20.dp, bottom = 4.dp),
        )
    }
}
