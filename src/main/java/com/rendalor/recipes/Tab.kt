/*
 * Value type for a tab: a string key, two more strings, and a vector icon.
 */
package com.rendalor.recipes

import androidx.compose.ui.graphics.vector.ImageVector

data class Tab(val key: String, val he: String, val en: String, val icon: ImageVector)
