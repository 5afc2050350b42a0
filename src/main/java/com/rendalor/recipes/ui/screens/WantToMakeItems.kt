package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.rendalor.recipes.data.Version
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.ContentDir
import com.rendalor.recipes.ui.theme.Palette
import kotlinx.serialization.json.JsonObject

/** Lazy-list item content for the want-to-make lines; a line counts as owned when its "group:line" key is in [have]. */
internal class WantToMakeItems(
    private val items: List<JsonObject>,
    private val have: SnapshotStateList<String>,
    private val version: Version,
    private val palette: Palette,
) {
    /**
     * Reading have inside the composable makes rows recompose when that list changes. Entries must
     * use the same "group:line" form as the recipe page's ticks to match.
     */
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val item = items[index]
        val key = str(item, "group") + ":" + str(item, "line")
        val owned = have.contains(key)
        val status = str(item, "status")
        ContentDir(version.language) {
            WantToMakeItem(item, status.orEmpty(), owned, key, have, palette)
        }
    }
}
