/*
 * Groups font resources into three Compose font families, each keyed by weight (and, in one case,
 * by style). serifFor in the theme chooses between the two serif families by script, while sans is
 * used the same way for any text.
 */
package com.rendalor.recipes.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import com.rendalor.recipes.R

object Fonts {
    val hebrewSerif = FontFamily(
        Font(R.font.frank_ruhl_400, FontWeight.Normal),
        Font(R.font.frank_ruhl_500, FontWeight.Medium),
        Font(R.font.frank_ruhl_700, FontWeight.Bold),
    )
    /**
     * The only family with an italic face, and it has one only at Normal weight.
     */
    val latinSerif = FontFamily(
        Font(R.font.cormorant_500, FontWeight.Normal),
        Font(R.font.cormorant_600, FontWeight.Medium),
        Font(R.font.cormorant_700, FontWeight.Bold),
        Font(R.font.cormorant_500_italic, FontWeight.Normal, FontStyle.Italic),
    )
    val sans = FontFamily(
        Font(R.font.plex_hebrew_400, FontWeight.Normal),
        Font(R.font.plex_hebrew_500, FontWeight.Medium),
        Font(R.font.plex_hebrew_600, FontWeight.SemiBold),
    )
}
