package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.ui.common.Hairline

// Cached composable lambda, created once instead of on every recomposition.
internal val libraryDividerItem: @Composable LazyItemScope.() -> Unit = { Hairline(Modifier.padding(20.dp)) }
