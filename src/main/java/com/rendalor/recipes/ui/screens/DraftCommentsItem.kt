package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rendalor.recipes.data.Recipe

// List item that renders the draft comments section.
@Composable
internal fun LazyItemScope.DraftCommentsItem(r: Recipe) = DraftComments(r)
