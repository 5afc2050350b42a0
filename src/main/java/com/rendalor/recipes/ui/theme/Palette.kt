package com.rendalor.recipes.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The app's color tokens. [meat]/[dairy]/[pareve] are the colors for the kosher categories;
 * [dark] marks the dark variant.
 */
data class Palette(
    val paper: Color,
    val paperDeep: Color,
    val ink: Color,
    val inkSoft: Color,
    val accent: Color,
    val olive: Color,
    val plum: Color,
    val stone: Color,
    val onAccent: Color,
    val meat: Color,
    val dairy: Color,
    val pareve: Color,
    val dark: Boolean,
)
