/*
 * Draws one notification row in a lazy list: the actor's avatar, a title, an optional body of at
 * most two lines and the time since creation, followed by a hairline divider. Unread
 * notifications, those with no read_at, get the deeper paper background. Text comes from the
 * Hebrew fields when lang is "he" and from the English fields otherwise.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.rendalor.recipes.data.AppNotification
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.Avatar
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

@Composable
internal fun LazyItemScope.NotificationItem(
    n: AppNotification,
    usersState: State<Map<String, User>>,
    lang: String,
    p: Palette,
    nav: NavHostController,
) {
    // Keyed on the notification and controller, so the OpenNotification handler is rebuilt only
    // when one of them changes.
    val onClick = remember(n, nav) { OpenNotification(n, nav) }
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(if (n.read_at == null) p.paperDeep else p.paper)
            .padding(horizontal = 20.dp, vertical = 14.dp),
    ) {
        val users = usersState.value
        // With no actor id, or an id missing from the users map, Avatar receives null.
        Avatar(n.actor_id?.let { users[it] }, size = 36.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // A missing title shows as empty text rather than dropping the line.
            Text(if (lang == "he") n.title_he ?: "" else n.title_en ?: "", style = Type.body)
            (if (lang == "he") n.body_he else n.body_en)?.let {
                Text(it, style = Type.bodySmall, color = p.inkSoft, maxLines = 2)
            }
            Text(ago(n.created_at, lang), style = Type.label, color = p.inkSoft)
        }
    }
    Hairline()
}
