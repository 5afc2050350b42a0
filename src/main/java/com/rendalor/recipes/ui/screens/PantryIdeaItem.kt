/*
 * Renders one lazy-list entry for the VersionIn at index: its title, a short preview of its
 * ingredient lines and a text action that opens it. A hairline separator follows the entry.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.rendalor.recipes.data.VersionIn
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

class PantryIdeaItem(
    private val items: List<VersionIn>,
    private val palette: Palette,
    private val lang: String,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val version = items[index]
        val modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp)
        Column(modifier, Arrangement.Top, Alignment.Start) {
            SerifText(version.title, Type.cardTitle)
            // First six ingredient lines across all groups
            val preview = version.groups
                .flatMap { group -> group.lines.map { line -> line.text } }
                .take(6)
                .joinToString(" · ")
            // Text shows at most two lines, so a longer preview is cut off.
            Text(preview, color = palette.inkSoft, maxLines = 2, style = Type.bodySmall)
            val openLabel = t("לפתוח בעורך ולשמור כטיוטה", "Open in the editor")
            // The action is remembered per version, lang and nav, so it is rebuilt only when one
            // of them changes.
            val onOpen = remember(version, lang, nav) { UseIdeaAction(version, lang, nav) }
            TextAction(openLabel, onClick = onOpen)
        }
        Hairline()
    }
}
