/*
 * Defines the light and dark palettes, exposes them and the UI language through composition
 * locals, and chooses a serif font by script. RecipesTheme reads the system dark setting and picks
 * a palette. It then maps that palette's tokens onto a Material 3 color scheme. Finally it
 * provides the palette, language and layout direction before running the content inside
 * MaterialTheme. Composables below it can read tokens that have no scheme slot, such as the kosher
 * category colors, from LocalPalette or its alias.
 */
package com.rendalor.recipes.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.LayoutDirection

/**
 * pareve reuses the olive value and onAccent reuses the paper value, and the dark palette keeps
 * the same pairings.
 */
val LightPalette = Palette(
    paper = Color(0xFFF6F1E8),
    paperDeep = Color(0xFFEEE6D8),
    ink = Color(0xFF1E1A16),
    inkSoft = Color(0xFF5E554B),
    accent = Color(0xFFA64A29),
    olive = Color(0xFF5F6640),
    plum = Color(0xFF7A4565),
    stone = Color(0xFFD9D1C4),
    onAccent = Color(0xFFF6F1E8),
    meat = Color(0xFF8E3B2E),
    dairy = Color(0xFF2F5E7A),
    pareve = Color(0xFF5F6640),
    dark = false,
)

val DarkPalette = Palette(
    paper = Color(0xFF171513),
    paperDeep = Color(0xFF211E1B),
    ink = Color(0xFFEDE6DA),
    inkSoft = Color(0xFFB8AE9F),
    accent = Color(0xFFE08A63),
    olive = Color(0xFFB5BC8A),
    plum = Color(0xFFD39BBD),
    stone = Color(0xFF3A342E),
    onAccent = Color(0xFF171513),
    meat = Color(0xFFE39A88),
    dairy = Color(0xFF8FBCD6),
    pareve = Color(0xFFB5BC8A),
    dark = true,
)

/**
 * This is a static local, so a new provided palette recomposes the whole subtree under the
 * provider rather than only its readers. The LightPalette default applies only to composables
 * outside RecipesTheme.
 */
val LocalPalette: ProvidableCompositionLocal<Palette> = staticCompositionLocalOf { LightPalette }

/** UI language code. Default Hebrew. */
val LocalLang = staticCompositionLocalOf { "he" }

/**
 * The same locals under their lowercase names; only the objects above are provided. The JVM names
 * keep their getters apart from the originals'.
 */
@get:JvmName("localPalette")
val localPalette = LocalPalette
@get:JvmName("localLang")
val localLang = LocalLang

/**
 * Matches any code point in the Hebrew Unicode block, so a single Hebrew letter anywhere in a
 * mostly Latin string selects the Hebrew serif for the whole string.
 */
private val hebrewChar = Regex("[\\u0590-\\u05FF]")

/** Serif family for a string: the Hebrew serif for Hebrew text, the Latin serif otherwise. */
fun serifFor(text: String): FontFamily =
    if (isHebrew(text)) Fonts.hebrewSerif else Fonts.latinSerif

/** True if the text contains Hebrew characters. */
fun isHebrew(text: String): Boolean = hebrewChar.containsMatchIn(text)

/** Wrap the app in the palette (light/dark per system) + RTL for Hebrew. */
@Composable
fun RecipesTheme(lang: String, content: @Composable () -> Unit) {
    // This is read during composition, so toggling the system dark mode swaps the palette and the
    // scheme together.
    val dark = isSystemInDarkTheme()
    val p = if (dark) DarkPalette else LightPalette
    // Both branches map the same tokens to the same slots and differ only in the builder, so any
    // slot not listed takes that builder's dark or light Material default.
    val scheme = if (dark) {
        darkColorScheme(
            primary = p.accent,
            onPrimary = p.onAccent,
            secondary = p.olive,
            surface = p.paper,
            onSurface = p.ink,
            background = p.paper,
            onBackground = p.ink,
            surfaceVariant = p.paperDeep,
            onSurfaceVariant = p.inkSoft,
            outline = p.stone,
            surfaceContainer = p.paperDeep,
            surfaceContainerHigh = p.paperDeep,
            surfaceContainerHighest = p.paperDeep,
            surfaceContainerLow = p.paper,
        )
    } else {
        lightColorScheme(
            primary = p.accent,
            onPrimary = p.onAccent,
            secondary = p.olive,
            surface = p.paper,
            onSurface = p.ink,
            background = p.paper,
            onBackground = p.ink,
            surfaceVariant = p.paperDeep,
            onSurfaceVariant = p.inkSoft,
            outline = p.stone,
            surfaceContainer = p.paperDeep,
            surfaceContainerHigh = p.paperDeep,
            surfaceContainerHighest = p.paperDeep,
            surfaceContainerLow = p.paper,
        )
    }
    // Layout direction is RTL only for the exact code "he"; any other string, such as "he-IL",
    // gets LTR.
    CompositionLocalProvider(
        LocalPalette provides p,
        LocalLang provides lang,
        LocalLayoutDirection provides if (lang == "he") LayoutDirection.Rtl else LayoutDirection.Ltr,
    ) {
        // MaterialTheme receives only the color scheme, so its typography and shapes stay at
        // Material defaults; the Fonts families are not wired into it here.
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
