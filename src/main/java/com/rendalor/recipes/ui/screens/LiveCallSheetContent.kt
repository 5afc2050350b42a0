/*
 * Renders the body of a sheet that lists each other user with a live or call status and a call
 * button, and ends with a button that calls every user not in the live. Each row's status comes
 * from the Live snapshot: an active participant entry (left_at null) and the first call record for
 * that user, where a ring only counts as current for 45 s before now. Both buttons pass the chosen
 * user ids, with scope, repo, id, snackbar and lang, to liveCallSheetCall. Nothing here changes
 * live, so states only move when the caller recomposes with a new live or now.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rendalor.recipes.data.Live
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.Avatar
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

import java.time.Instant

import kotlinx.coroutines.CoroutineScope

// Call-into-live sheet — who rings, with calling / declined states.
@Composable
internal fun ColumnScope.LiveCallSheetContent(
    palette: Palette,
    others: List<User>,
    scope: CoroutineScope,
    repo: Repo,
    id: String,
    snackbar: SnackbarHostState,
    lang: String,
    live: Live,
    now: Long,
) {
                // The bottom padding is applied after navigationBarsPadding, so the 18 dp gap sits
                // above the system navigation bar rather than being absorbed by it.
                Column(
                    Modifier.fillMaxWidth()
                        .padding(horizontal = 22.dp)
                        .navigationBarsPadding()
                        .padding(bottom = 18.dp),
                ) {
                    SerifText(t("להתקשר ללייב", "Call into the live"), Type.title)
                    Text(
                        t(
                            "הטלפון שלה יצלצל כמו שיחה, עם \"להצטרף\" ו\"לא עכשיו\".",
                            "Her phone rings like a call, with \"Join\" and \"Not now\".",
                        ),
                        style = Type.bodySmall,
                        color = palette.inkSoft,
                    )
                    Spacer(Modifier.height(12.dp))
                    // Rows follow the order of others, and each user's status and button are
                    // derived independently from the same live snapshot.
                    others.forEach { user ->
                        val inLive =
                            live.participants.any { it.user_id == user.id && it.left_at == null }
                        // If a user has several call records, only the first in live.calls order
                        // is used; a user with none gets null, which leads to the empty status and
                        // the plain Call label.
                        val call =
                            live.calls.firstOrNull { it.user_id == user.id }
                        // Still ringing only within 45 s of the ring; an unparsable time counts as not ringing.
                        val calling =
                            call?.state == "ringing" &&
                                (call.rang_at?.let { rangAt ->
                                    runCatching {
                                        (now - Instant.parse(rangAt).toEpochMilli()) < 45_000
                                    }.getOrNull() == true
                                } ?: false)
                        // Branch order sets precedence: a user back in the live shows In the live
                        // even if a declined or ringing record also exists, and an expired ring
                        // falls through to No answer.
                        val (status, tone) =
                            when {
                                inLive -> t("בלייב", "In the live") to palette.olive
                                // Example: with rang_at 30 s before now, 30000 < 45000, so this
                                // branch shows Ringing; at 50 s the check fails and the same
                                // record is shown as No answer.
                                calling -> t("מצלצל…", "Ringing…") to
                                    Color(0xFF3E9A5B)
                                call?.state == "declined" ->
                                    t("אמרה לא עכשיו", "Said not now") to palette.accent
                                // Reached only when the state is still ringing but the 45 s check
                                // failed or rang_at was missing or unparsable.
                                call?.state == "ringing" ->
                                    t("לא ענתה", "No answer") to palette.accent
                                else -> "" to palette.inkSoft
                            }
                        Row(
                            Modifier.fillMaxWidth().padding(vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The calling flag is passed to Avatar alongside the size, so the
                            // avatar's look can follow the ringing state.
                            Avatar(user, 46.dp, calling)
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                Text(
                                    user.display_name,
                                    style = Type.body,
                                    color = palette.ink,
                                )
                                if (status.isNotEmpty()) {
                                    Text(status, style = Type.label, color = tone)
                                }
                            }
                            // Users already in the live get no button at all; a user whose
                            // participant entry has left_at set counts as out and gets a button
                            // again.
                            if (!inLive) {
                                // Any existing call record that is not currently ringing, such as
                                // declined, expired or another state, turns the label into Again.
                                val retry =
                                    call != null &&
                                        !calling
                                // While ringing, the pill switches to muted colours and clicks are
                                // disabled, so the same user cannot be rung again until the 45 s
                                // window passes.
                                Row(
                                    Modifier.clip(RoundedCornerShape(50))
                                        .background(
                                            if (calling) palette.paperDeep
                                            else Color(0xFF3E9A5B),
                                        )
                                        .clickable(enabled = !calling) {
                                            // Only this row's user id is sent, as a single-element
                                            // list.
                                            liveCallSheetCall(scope, repo, id, snackbar, lang, listOf(user.id))
                                        }
                                        .padding(horizontal = 14.dp, vertical = 8.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Icon(
                                        Icons.Outlined.Call,
                                        null,
                                        Modifier.size(16.dp),
                                        tint =
                                            if (calling) palette.inkSoft
                                            else Color.White,
                                    )
                                    Spacer(Modifier.width(6.dp))
                                    Text(
                                        if (calling) t("מצלצל", "Ringing")
                                        else if (retry) t("שוב", "Again")
                                            else t("להתקשר", "Call"),
                                        style = Type.bodySmall.copy(
                                            fontWeight = FontWeight.Medium,
                                        ),
                                        color =
                                            if (calling) palette.inkSoft
                                            else Color.White,
                                    )
                                }
                            }
                        }
                        // A divider follows every row, including the last one before the bottom
                        // button.
                        Hairline()
                    }
                    Spacer(Modifier.height(14.dp))
                    // Uses the same active-participant test as inLive, so users whose ring is
                    // still current are included here even though their row button is disabled.
                    val eligible =
                        others.filter { user ->
                            live.participants.none {
                                it.user_id == user.id && it.left_at == null
                            }
                        }
                    // Disabled when every other user is already in the live, or when others is
                    // empty.
                    PrimaryButton(
                        t("להתקשר לכולן", "Call everyone"),
                        Modifier.fillMaxWidth(),
                        enabled = eligible.isNotEmpty(),
                    ) {
                        // All eligible ids go out in one call, in the order of others.
                        liveCallSheetCall(scope, repo, id, snackbar, lang, eligible.map { it.id })
                    }
                }
}
