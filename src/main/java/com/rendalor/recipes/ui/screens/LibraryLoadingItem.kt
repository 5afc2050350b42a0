package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.ui.common.Loading
import com.rendalor.recipes.ui.common.StatusLine
import com.rendalor.recipes.ui.common.t

// Cached composable lambda, created once instead of on every recomposition.
internal val libraryLoadingItem: @Composable LazyItemScope.() -> Unit = { Loading(); StatusLine(t("מוריד את הספרייה…", "Downloading the library…"), Modifier.fillMaxWidth().padding(16.dp)) }
