/*
 * Declares a lazy-list item composable that places its content inside ContentDir for the given
 * language.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rendalor.recipes.ui.common.ContentDir

@Composable
private fun LazyItemScope.LazyStepItem(lang: String) {
    ContentDir(lang) {
    }
}
