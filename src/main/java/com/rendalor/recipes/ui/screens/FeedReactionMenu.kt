package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rendalor.recipes.data.Post
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.theme.Palette

// Reaction picker menu items: every reaction except "love" (which is set by
// double-tap); the current reaction is highlighted with the accent color.
@Composable
internal fun ColumnScope.FeedReactionMenu(
    post: Post,
    me: User?,
    lang: String,
    mine: String,
    p: Palette,
    pickReaction: MutableState<Boolean>,
) {
    // "love" is left out because double-tap sets it. Each label pair holds Hebrew first and the
    // other language second. Tapping an item closes the menu before calling toggleReaction,
    // including when that key is already the current reaction.
    REACTIONS.filter { it.first != "love" }.forEach { (key, icon, label) ->
        DropdownMenuItem(
            text = { Text(if (lang == "he") label.first else label.second, color = if (mine == key) p.accent else p.ink) },
            leadingIcon = { Icon(icon, null, tint = if (mine == key) p.accent else p.inkSoft) },
            onClick = { pickReaction.value = false; toggleReaction(post, me?.id, key) },
        )
    }
}
