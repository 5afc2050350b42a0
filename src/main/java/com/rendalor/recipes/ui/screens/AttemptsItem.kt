package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Version

// List item that renders the attempts section for this version.
@Composable
internal fun LazyItemScope.AttemptsItem(
    r: Recipe,
    v: Version,
) = AttemptsSection(r, v)
