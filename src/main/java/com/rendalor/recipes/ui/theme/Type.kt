/*
 * Defines the app's fixed text styles as read-only values on one object, grouped by role. Display,
 * title, heading and card title use Fonts.hebrewSerif. Body, label, button and cook-step text use
 * Fonts.sans, and the numeral uses Fonts.latinSerif. The only shared value is the private
 * line-height style, and only display applies it.
 */
package com.rendalor.recipes.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

object Type {
    /**
     * Centers text in its line box and trims nothing, so display's 6sp of extra height (40 minus
     * 34) splits into about 3sp above and 3sp below the glyphs.
     */
    private val trim = LineHeightStyle(
        alignment = LineHeightStyle.Alignment.Center,
        trim = LineHeightStyle.Trim.None
    )

    val display = TextStyle(
        fontFamily = Fonts.hebrewSerif,
        fontWeight = FontWeight.Medium,
        fontSize = 34.sp,
        lineHeight = 40.sp,
        lineHeightStyle = trim,
    )

    val title = TextStyle(
        fontFamily = Fonts.hebrewSerif,
        fontWeight = FontWeight.Medium,
        fontSize = 26.sp,
        lineHeight = 32.sp,
    )

    val heading = TextStyle(
        fontFamily = Fonts.hebrewSerif,
        fontWeight = FontWeight.Medium,
        fontSize = 20.sp,
        lineHeight = 26.sp,
    )

    val cardTitle = TextStyle(
        fontFamily = Fonts.hebrewSerif,
        fontWeight = FontWeight.Medium,
        fontSize = 18.sp,
        lineHeight = 23.sp,
    )

    val body = TextStyle(
        fontFamily = Fonts.sans,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 25.sp,
    )

    val bodySmall = TextStyle(
        fontFamily = Fonts.sans,
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
        lineHeight = 21.sp,
    )

    /**
     * Letter spacing in em scales with font size, so 0.08em at 12sp adds about 0.96sp between
     * letters.
     */
    val label = TextStyle(
        fontFamily = Fonts.sans,
        fontWeight = FontWeight.Medium,
        fontSize = 12.sp,
        letterSpacing = 0.08.em,
        lineHeight = 16.sp,
    )

    val button = TextStyle(
        fontFamily = Fonts.sans,
        fontWeight = FontWeight.Medium,
        fontSize = 15.sp,
        letterSpacing = 0.02.em,
        lineHeight = 20.sp,
    )

    /**
     * Line height equals font size (40sp), so numerals get no extra leading.
     */
    val numeral = TextStyle(
        fontFamily = Fonts.latinSerif,
        fontWeight = FontWeight.Medium,
        fontSize = 40.sp,
        lineHeight = 40.sp,
    )

    // Cook-mode step text.
    val cookStep = TextStyle(
        fontFamily = Fonts.sans,
        fontWeight = FontWeight.Normal,
        fontSize = 24.sp,
        lineHeight = 36.sp,
    )
}
