/*
 * Renders the top of the user's own profile as one lazy-list item: a tappable avatar that opens an
 * image-only media picker, the display name in the user's signature colour with a count of their
 * recipes, an offline banner, then a stack of MeRow entries that each navigate to a named route.
 * Plain constructor values (drafts, saved, mine, user) are fixed per instance, while the State
 * holders are read during composition, so their rows recompose when those states change. Message
 * counts come from collecting repo.questions directly.
 */
package com.rendalor.recipes.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.cooking.CookTimer
import com.rendalor.recipes.data.OutboxOp
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.SyncStatus
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.Avatar
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.countHe
import com.rendalor.recipes.ui.common.parseColor
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

/**
 * Fields split into snapshots and State objects; only the State reads inside invoke react to later
 * changes, so updating drafts, saved or mine needs a new instance from the caller.
 */
class MeItemContent(
    private val palette: Palette,
    private val drafts: Int,
    private val nav: NavHostController,
    private val saved: List<Recipe>,
    private val repo: Repo,
    private val avatarPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val user: User,
    private val mine: List<Recipe>,
    private val statusState: State<SyncStatus>,
    private val pendingState: State<List<OutboxOp>>,
    private val timersState: State<List<CookTimer>>,
    private val recipesState: State<List<Recipe>>
) {
    /**
     * Declared as an invoke operator on LazyItemScope, so an instance can be called like a
     * function from inside an item block of a lazy list.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(
            Modifier.statusBarsPadding().padding(20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier.clickable {
                    // The picked Uri is delivered to the callback the launcher was registered
                    // with, not handled here.
                    avatarPicker.launch(
                        PickVisualMediaRequest(
                            ActivityResultContracts.PickVisualMedia.ImageOnly
                        )
                    )
                }
            ) {
                Avatar(user, size = 64.dp, border = true)
            }
            Spacer(Modifier.width(16.dp))
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                SerifText(
                    user.display_name,
                    Type.display,
                    color = parseColor(user.signature_color)
                )
                Text(
                    t(
                        "${countHe(mine.size, "מתכון אחד", "מתכונים")} בספרייה",
                        "${mine.size} recipe${if (mine.size == 1) "" else "s"} in the library"
                    ),
                    style = Type.label,
                    color = palette.inkSoft
                )
            }
        }

        // Offline banner — only when the device has no internet.
        val status = statusState.value
        if (status == SyncStatus.Offline) {
            // pendingState is read only inside the Offline branch, so outbox changes trigger
            // recomposition here only while offline.
            val pending = pendingState.value
            Row(
                Modifier
                    .padding(horizontal = 20.dp)
                    .fillMaxWidth()
                    .background(palette.paperDeep)
                    .padding(12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = if (pending.isEmpty()) {
                        t("אין חיבור לאינטרנט", "No internet connection")
                    } else {
                        t(
                            "אין חיבור לאינטרנט. ${countHe(pending.size, "שינוי אחד", "שינויים")} יישלחו כשהרשת תחזור.",
                            "No internet connection. ${pending.size} change${if (pending.size == 1) "" else "s"} will be sent when you're back online."
                        )
                    },
                    style = Type.bodySmall,
                    modifier = Modifier.weight(1f)
                )
            }
        }

        Spacer(Modifier.height(8.dp))

        MeRow(
            title = t("בהכנה", "In the works"),
            trailing = if (drafts > 0) t(
                "${countHe(drafts, "טיוטה אחת", "טיוטות")}",
                "$drafts draft${if (drafts == 1) "" else "s"}"
            ) else null
        ) { nav.navigate("lab") }

        // Unlike the other counts, the saved count is always shown, including "0".
        MeRow(t("שמורים", "Saved"), trailing = saved.size.toString()) {
            nav.navigate("saved")
        }

        val timers = timersState.value
        // The timer count appears only when at least one timer exists.
        MeRow(
            t("טיימרים", "Timers"),
            trailing = if (timers.isEmpty()) null else timers.size.toString()
        ) { nav.navigate("timers") }

        MeRow(t("מזווה", "Pantry")) { nav.navigate("pantry") }

        // collectAsState with no initial value compiles only for a StateFlow, so the current value
        // of questions is shown immediately and later emissions recompose this item.
        val messages by repo.questions.collectAsState()
        val unread = messages.count { it.unread }
        MeRow(
            t("הודעות", "Messages"),
            trailing = if (unread > 0) {
                // Shown only for a positive unread count; 3 unread messages give "3 new".
                t("$unread חדשות", "$unread new")
            } else null
        ) { nav.navigate("messages") }

        MeRow(t("התראות", "Notifications")) { nav.navigate("notifications") }
        MeRow(t("הגדרות", "Settings")) { nav.navigate("settings") }

        // Shown only if any Drive-derived recipes exist for this account.
        val recipes = recipesState.value
        // Both conditions must hold: with 5 Drive-sourced recipes of which 3 have this user's
        // owner_id, the row shows "3" and opens the review route.
        val driveCount = recipes.count {
            it.source_kind == "drive" && it.owner_id == user.id
        }
        if (driveCount > 0) {
            MeRow(
                t("המתכונים מהדרייב", "Your Drive recipes"),
                driveCount.toString()
            ) { nav.navigate("review") }
        }
    }
}
