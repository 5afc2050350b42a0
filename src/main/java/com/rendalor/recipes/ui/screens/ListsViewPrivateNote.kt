/*
 * Renders a footnote inside a lazy list explaining that the user's own list is private and checked
 * against her pantry, while a shared list is opened for an event, where each member marks what she
 * brings or buys.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

/** Footnote explaining the private list and when to open a shared one. */
internal class ListsViewPrivateNote(
    private val palette: Palette,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // The padding is 20 dp at the sides but only 8 dp above and below, tighter vertically than
        // the empty-list note, which uses 20 dp all round.
        Text(
            text = t("הרשימה שלך פרטית ונבדקת מול המזווה שלך. לאירוע או לשבת משותפת פותחים רשימה משותפת, ובה כל אחת מסמנת מה היא מביאה או קונה.", "Your own list is private and checked against your pantry. For an event or a shared Shabbos, open a shared list where each of you marks what she brings or buys."),
            style = Type.bodySmall,
            color = palette.inkSoft,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        )
    }
}
