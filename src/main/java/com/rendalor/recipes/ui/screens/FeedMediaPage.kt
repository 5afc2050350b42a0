package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.rendalor.recipes.data.MediaRef
import com.rendalor.recipes.ui.common.RemoteImage

// One page of a multi-photo post's horizontal pager, filling the page.
@Composable
internal fun PagerScope.FeedMediaPage(media: List<MediaRef>, page: Int) {
    // page must be a valid index into media, so the pager's page count has to equal media.size.
    RemoteImage(media[page].id, "full", Modifier.fillMaxSize())
}
