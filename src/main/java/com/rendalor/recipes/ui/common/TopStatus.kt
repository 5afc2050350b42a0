/*
 * Draws an animated strip at the top of the screen: a row of round bubbles for the current cooking
 * session and for cooking timers, above a stack of upload cards. TopStatus reads the navigation
 * route, the upload items, the timers, the cooking session and the recipes through collectAsState,
 * and decides what to show. It then passes each item to Bubble or UploadCard. Those two only draw
 * and send taps back to Graph, Uploads or the navigator. Every countdown, ring and label is
 * computed against one `now` value from rememberNow, so they all change together.
 */
package com.rendalor.recipes.ui.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.currentBackStackEntryAsState
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Routes
import com.rendalor.recipes.cooking.CookTimer
import com.rendalor.recipes.media.Uploads
import com.rendalor.recipes.ui.screens.clock
import com.rendalor.recipes.ui.screens.rememberNow
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.ui.theme.localLang
import com.rendalor.recipes.ui.theme.localPalette

/**
 * Status strip at the top:
 *   - upload progress cards (for a post/reel/story)
 *   - the current cooking session
 *   - cooking timers, each with its own progress ring
 * Tapping a bubble opens its recipe's cooking view (or the recipe itself).
 * Collapsed (fade + shrink) while there's nothing to show.
 */
@Composable
fun TopStatus(modifier: Modifier = Modifier) {
    val nav = localNav.current
    val backStack by nav.currentBackStackEntryAsState()
    // With no back stack entry the route becomes an empty string, so the startsWith("cook/") test
    // below is false and nothing is hidden.
    val route = backStack?.destination?.route.orEmpty()
    val inCooking = route.startsWith("cook/")
    val cookingRecipeId = if (inCooking) backStack?.arguments?.getString("id") else null
    val uploads by Uploads.items.collectAsState()
    val timers by Graph.timers.all.collectAsState()
    val session by Graph.cooking.current.collectAsState()
    // Each remaining-time, ring and "Done" check in this composable is measured against this
    // single value.
    val now = rememberNow(1000L)

    // The session bubble is hidden on any cook/ route, whichever recipe that route shows.
    val showSession = session != null && !inCooking
    // While a cooking view is open, neither the session nor the timers are shown.
    val visibleTimers = if (inCooking) emptyList() else timers
    // Any one source keeps the strip open. For example, a single finished timer is enough. When
    // all three are empty, the exit animation fades and shrinks the strip away.
    val visible = uploads.isNotEmpty() || showSession || visibleTimers.isNotEmpty()

    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically(),
    ) {
        // statusBarsPadding keeps the bubbles and cards below the system status bar.
        Column(
            Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 12.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Session and timer bubbles, end-aligned, 52dp below the top.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 52.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
                verticalAlignment = Alignment.Top,
            ) {
                val cooking = session
                // Used only to look up cover images. A recipe missing from the map gives a null
                // cover, and the bubble then falls back to an initial letter.
                val recipeById by Graph.repo.recipesById.collectAsState()
                // The session rides its recipe's first timer when there is one, so
                // the ring shows the countdown; the label names the page.
                val sessionTimer = cooking?.let { c -> timers.firstOrNull { it.recipeId == c.recipeId } }

                // `cooking` is a local copy of `session`, so it can be smart-cast to non-null
                // inside this block.
                if (showSession && cooking != null) {
                    val timer = sessionTimer
                    // The value 0 is only a filler. Every use of timerRem below is guarded by a
                    // non-null timer.
                    val timerRem = timer?.remaining(now) ?: 0L
                    val day = recipeById[cooking.recipeId]?.current
                    // Page 0 is the ingredients page. Any other page is shown as its step number,
                    // so page 3 reads "step 3".
                    val label = if (cooking.page == 0) t("רכיבים", "ingredients") else t("שלב ${cooking.page}", "step ${cooking.page}")
                    // Ring example: totalMs 60000 and remaining 15000 give 1 - 0.25 = 0.75.
                    // coerceAtLeast(1) prevents division by zero. A tap reopens the cooking view
                    // with the session's servings, page and version, and launchSingleTop stops a
                    // second copy being pushed if that destination is already on top. Closing
                    // clears only the session; its timers keep running.
                    Bubble(
                        cover = day?.cover_media_id,
                        title = cooking.title, label = label,
                        progress = timer?.let { 1f - timerRem.toFloat() / it.totalMs.coerceAtLeast(1) },
                        active = timer != null && (timer.done || timerRem <= 0),
                        sublabel = timer?.let { timerText(it, now) },
                        onClick = { nav.navigate(Routes.cook(cooking.recipeId, cooking.servings, cooking.page, cooking.versionId)) { launchSingleTop = true } },
                        onClose = { Graph.cooking.clear() },
                    )
                }
                // The timer drawn on the session bubble is skipped here, while that bubble is
                // shown; the recipe's other timers keep bubbles of their own.
                visibleTimers.filter { !(showSession && it.id == sessionTimer?.id) }.forEach { timer ->
                    val remaining = timer.remaining(now)
                    // Remaining time can go below zero after the deadline, so both the flag and
                    // the sign count as finished.
                    val done = timer.done || remaining <= 0
                    // Only timers tied to a recipe get a cover. Other timers fall back to the
                    // first letter of their label.
                    val cover = timer.recipeId?.let { recipeById[it]?.current?.cover_media_id }
                    // timerText always returns a string, so the pill under a timer bubble shows
                    // the countdown or "Done" and never the label. A tap does nothing when the
                    // timer has no recipe. It opens the cooking view at the timer's step when
                    // there is one, and the recipe page otherwise. Only finished timers get a
                    // close X.
                    Bubble(
                        cover = cover, title = timer.label, label = timer.label,
                        progress = 1f - remaining.toFloat() / timer.totalMs.coerceAtLeast(1),
                        active = done, sublabel = timerText(timer, now),
                        onClick = { timer.recipeId?.let { id ->
                            nav.navigate(if (timer.step != null) Routes.cook(id, timer.servings, timer.step) else Routes.recipe(id)) { launchSingleTop = true }
                        } },
                        onClose = if (done) ({ Graph.timers.cancel(timer.id) }) else null,
                    )
                }
            }

            // Upload cards appear below the bubble row, in the order of the uploads list.
            uploads.forEach { u -> UploadCard(u) }
        }
    }
}

/**
 * Draws one 62dp circle showing a cover image or an initial, with an optional progress ring and
 * close X. A pill below shows the sublabel if there is one, otherwise the label. `active` turns
 * the circle and pill to the accent colour.
 */
@Composable
private fun Bubble(
    cover: String?,
    title: String,
    label: String,
    progress: Float?,
    active: Boolean,
    sublabel: String?,
    onClick: () -> Unit,
    onClose: (() -> Unit)?,
) {
    val p = localPalette.current
    // Bubble on top, its label below; width capped at 78dp.
    Column(
        Modifier.widthIn(max = 78.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The outer box is the same size as the circle, so the close X can be aligned to its
        // top-right corner.
        Box(Modifier.size(62.dp), contentAlignment = Alignment.TopStart) {
            Box(
                Modifier.size(62.dp).shadow(10.dp, CircleShape).clip(CircleShape)
                    .background(if (active) p.accent else p.ink).clickable(onClick = onClick),
                contentAlignment = Alignment.Center,
            ) {
                if (cover != null) {
                    // The 52dp image inside the 62dp circle leaves a band of background colour,
                    // where the 60dp ring is drawn.
                    RemoteImage(cover, "thumb", Modifier.size(52.dp).clip(CircleShape))
                } else {
                    // The title's first character, uppercased. An empty title shows no letter.
                    Text(title.take(1).uppercase(), color = p.paper, style = Type.heading)
                }
                if (progress != null) {
                    // Progress can leave the 0 to 1 range. For example, remaining -5000 with total
                    // 60000 gives about 1.08, which is clamped to 1.
                    CircularProgressIndicator(
                        progress = { progress.coerceIn(0f, 1f) },
                        modifier = Modifier.size(60.dp),
                        color = if (active) Color.White else p.accentSoftOnDark,
                        strokeWidth = 3.dp,
                        trackColor = Color.White.copy(alpha = .25f),
                    )
                }
            }
            // Close X, pinned to the bubble's corner.
            if (onClose != null) {
                // Declared after the circle, so it is drawn on top of it and takes taps in its own
                // corner.
                Box(
                    Modifier.align(Alignment.TopEnd).size(20.dp).clip(CircleShape)
                        .background(p.paper).clickable(onClick = onClose),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Outlined.Close, t("סגירה", "Close"), Modifier.size(12.dp), tint = p.ink)
                }
            }
        }
        Spacer(Modifier.height(3.dp))
        // One line only, because the column is capped at 78dp wide.
        Text(
            sublabel ?: label,
            Modifier.clip(RoundedCornerShape(50)).background(p.paper.copy(alpha = .92f))
                .padding(horizontal = 6.dp, vertical = 1.dp),
            color = if (active) p.accent else p.ink,
            maxLines = 1,
            style = Type.label.copy(fontSize = 11.sp),
        )
    }
}

/** A timer's countdown (❚❚ while paused), or "Done" once it has ended. */
@Composable
fun timerText(timer: CookTimer, now: Long): String {
    // A non-null pausedRemainingMs marks a paused timer, which gets the pause glyphs after its
    // clock. Finished timers return the localized "Done" text instead of a time.
    val remaining = timer.remaining(now)
    return if (timer.done || remaining <= 0) t("הסתיים", "Done")
    else clock(remaining) + if (timer.pausedRemainingMs != null) " ❚❚" else ""
}

@Composable
private fun UploadCard(item: Uploads.Item) {
    val p = localPalette.current
    // Passed to errorText so a failure message follows the current language.
    val lang = localLang.current
    // Any kind other than "reel" or "story" is labelled as a post.
    val kindLabel = when (item.kind) {
        "reel" -> t("רילס", "Reel")
        "story" -> t("סטורי", "Story")
        else -> t("הפוסט", "Post")
    }
    // This `when` is an expression with no else branch, so it must cover every Stage value.
    val stageLabel = when (item.stage) {
        Uploads.Stage.Preparing -> t("מכין את הסרטון", "Preparing the video")
        Uploads.Stage.Uploading -> t("מעלה", "Uploading")
        Uploads.Stage.Posting -> t("מפרסם", "Posting")
        Uploads.Stage.Failed -> t("לא עלה", "Didn't upload")
    }
    Column(
        Modifier.fillMaxWidth().shadow(6.dp, RoundedCornerShape(3.dp)).clip(RoundedCornerShape(3.dp))
            .background(p.paper).padding(horizontal = 14.dp, vertical = 10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The text turns to the accent colour only when the upload has failed.
            Text("$kindLabel · $stageLabel", Modifier.weight(1f), color = if (item.stage == Uploads.Stage.Failed) p.accent else p.ink, style = Type.bodySmall)
            // A failed upload offers Retry and Cancel. Any other stage shows a truncated
            // percentage, so 0.456 shows as 45%.
            if (item.stage == Uploads.Stage.Failed) {
                TextAction(t("שוב", "Retry"), onClick = { Uploads.retry(item.id) })
                Spacer(Modifier.width(14.dp))
                TextAction(t("ביטול", "Cancel"), color = p.inkSoft, onClick = { Uploads.dismiss(item.id) })
            } else {
                Text("${(item.progress * 100).toInt()}%", color = p.inkSoft, style = Type.label)
            }
        }
        if (item.stage == Uploads.Stage.Failed) {
            // The error line appears only when the failed item carries an error.
            item.error?.let { err -> Text(errorText(err, lang), color = p.inkSoft, style = Type.label) }
        } else {
            Spacer(Modifier.height(8.dp))
            Box(Modifier.fillMaxWidth().height(2.dp).background(p.stone), contentAlignment = Alignment.TopStart) {
                // The lower bound of 0.02 keeps a small sliver visible at zero progress. For
                // example, 0 draws 2% of the width.
                Box(Modifier.fillMaxWidth(item.progress.coerceIn(0.02f, 1f)).height(2.dp).background(p.accent))
            }
        }
    }
}

// Fixed soft accent for the progress ring on an inactive bubble.
private val Palette.accentSoftOnDark: Color
    get() = Color(0xFFE8B79C)
