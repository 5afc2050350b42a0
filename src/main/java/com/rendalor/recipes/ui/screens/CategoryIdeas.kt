/*
 * Renders a collapsible card of ideas for one category from three repository flows: notes, the
 * current user and users by id. The visible list is filtered and sorted again on every
 * recomposition. Row actions call saveIdea or deleteIdea with the composition's coroutine scope,
 * and saveIdea gets both a locally changed copy and a JSON body holding only the changed field.
 * The input row passes its text state and the share state object to submitIdea, and the share flag
 * comes from uiPrefs and is flipped through toggleIdeasShare. "Make a recipe" fills Graph's
 * pending draft fields and then navigates to the "new" edit route.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.CategoryNote
import com.rendalor.recipes.data.VersionIn
import com.rendalor.recipes.ui.common.Avatar
import com.rendalor.recipes.ui.common.Field
import com.rendalor.recipes.ui.common.IconAction
import com.rendalor.recipes.ui.common.LocalNav
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.uiPrefs

// The ideas saved for one category: a collapsible header, the list of idea rows with their
// done and share toggles, and an input row for adding a new idea.
@Composable
fun CategoryIdeas(categoryId: String) {
    val nav = LocalNav.current
    val p = LocalPalette.current
    val lang = LocalLang.current
    val scope = rememberCoroutineScope()
    // Each new value from these flows recomposes the card, so the list, counts and owner names
    // follow repository changes.
    val allNotes by Graph.repo.categoryNotes.collectAsState()
    val me by Graph.repo.me.collectAsState()
    val usersById by Graph.repo.usersById.collectAsState()
    // My ideas (plus ones shared with everyone), open ones first, newest first.
    val ideas = allNotes.filter {
        // Within the same done state, the middle sort key puts the user's own ideas before others'
        // because false sorts before true. For example, an open idea of mine from last week comes
        // before another user's open idea from today. Before me has a value, the owner test
        // compares owner_id with null.
        it.category_id == categoryId && (it.owner_id == me?.id || it.shared == true)
    }.sortedWith(compareBy<CategoryNote> { it.done }.thenBy { it.owner_id != me?.id }
        .thenByDescending { it.created_at })

    // Plain remember, not rememberSaveable, so the card opens expanded again whenever it re-enters
    // composition or the activity is recreated.
    var expanded by remember { mutableStateOf(true) }
    // The MutableState object itself is kept, not only its delegate, so submitIdea can read and
    // clear the text from outside this composable.
    val newTextState = remember { mutableStateOf("") }
    var newText by newTextState
    // Whether the next added idea is shared with everyone, remembered in the UI prefs.
    val ctx = LocalContext.current
    // The preference is read only on first composition, and a missing key counts as shared. Later
    // changes go through toggleIdeasShare, which receives this same state object so the UI and the
    // stored value stay together.
    val shareAllState = remember { mutableStateOf(uiPrefs(ctx).getBoolean("ideas_share", true)) }
    val shareAll by shareAllState

    // Padding before clip acts as an outer margin, and the padding after background is the inner
    // spacing of the card.
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp)
        .clip(RoundedCornerShape(22.dp)).background(p.paperDeep).padding(14.dp)) {
        // The whole header row is the tap target for collapsing, not only the arrow.
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .clickable { expanded = !expanded }.padding(4.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(34.dp).clip(CircleShape).background(p.accent),
                contentAlignment = Alignment.Center) {
                Text("💡", style = Type.body)
            }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                SerifText(t("רעיונות לבשל", "Ideas to cook"), Type.cardTitle)
                // The subtitle counts only open ideas. Three visible ideas with one done show "2
                // waiting", and an empty list shows the explanation instead of "0 waiting".
                Text(
                    if (ideas.isEmpty()) t("דברים שרוצים להכין ואין להם עוד מתכון",
                        "Things to make that have no recipe yet")
                    else t("${ideas.count { !it.done }} מחכים", "${ideas.count { !it.done }} waiting"),
                    color = p.inkSoft, style = Type.label
                )
            }
            Text(if (expanded) "⌃" else "⌄", color = p.inkSoft, style = Type.heading)
        }

        // Collapsing hides the list and the input row. newText is remembered above this branch, so
        // a half-typed idea survives a collapse.
        if (expanded) {
            Spacer(Modifier.height(8.dp))
            // A plain forEach inside a Column composes every idea at once, with no lazy list or
            // keys.
            ideas.forEach { note ->
                val mine = note.owner_id == me?.id
                Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)
                    .clip(RoundedCornerShape(16.dp)).background(p.paper).padding(horizontal = 12.dp, vertical = 10.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The checkbox only the owner can tick; others see the state.
                        Box(Modifier.size(24.dp).clip(CircleShape)
                            .border(1.5.dp, if (note.done) p.olive else p.stone, CircleShape)
                            .background(if (note.done) p.olive else Color.Transparent)
                            .clickable(enabled = mine) {
                                // For example, an open note gives a copy with done = true and the
                                // body {"done":true}, so only that field is sent.
                                saveIdea(
                                    scope,
                                    note.copy(done = !note.done),
                                    """{"done":${!note.done}}""",
                                )
                            },
                            contentAlignment = Alignment.Center) {
                            // The white check mark only shows on the filled olive circle of a done
                            // idea.
                            if (note.done) Text("✓", color = Color.White, style = Type.label)
                        }
                        Spacer(Modifier.width(10.dp))
                        Text(
                            note.text, Modifier.weight(1f),
                            color = if (note.done) p.inkSoft else p.ink,
                            style = Type.body.copy(
                                textDecoration = if (note.done) TextDecoration.LineThrough else null
                            )
                        )
                        // Only the owner gets the delete action, and deleteIdea gets the whole
                        // note, not just its id.
                        if (mine) IconAction(Icons.Outlined.DeleteOutline, t("מחיקה", "Delete"), p.inkSoft) {
                            deleteIdea(scope, note)
                        }
                    }
                    // Sharing toggle + the next step: cooking it.
                    Row(Modifier.padding(start = 34.dp, top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                        if (mine) {
                            // The toggle shows whether this idea is shared or only yours;
                            // pressing it flips that.
                            Text(
                                if (note.shared) t("👥 כולן רואות", "👥 Everyone sees it")
                                else t("🔒 רק את", "🔒 Only you"),
                                Modifier.clip(RoundedCornerShape(50))
                                    .border(1.dp, p.stone, RoundedCornerShape(50))
                                    .clickable {
                                        // Same pattern as the checkbox: a shared note gives a copy
                                        // with shared = false and the body {"shared":false}.
                                        saveIdea(
                                            scope,
                                            note.copy(shared = !note.shared),
                                            """{"shared":${!note.shared}}""",
                                        )
                                    }
                                    .padding(horizontal = 10.dp, vertical = 4.dp),
                                color = if (note.shared) p.olive else p.inkSoft,
                                style = Type.label
                            )
                        } else {
                            // Whose idea it is.
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The owner may not be in usersById yet. In that case Avatar gets
                                // null and the name below falls back to an empty string.
                                Avatar(usersById[note.owner_id], 20.dp)
                                Spacer(Modifier.width(6.dp))
                                Text(usersById[note.owner_id]?.display_name ?: "", color = p.inkSoft, style = Type.label)
                            }
                        }
                        // The weighted spacer pushes the recipe button to the end of the row
                        // whichever left side is shown.
                        Spacer(Modifier.weight(1f))
                        // Done ideas lose the "Make a recipe" button, so only open ideas lead to
                        // the editor.
                        if (!note.done) {
                            Text(t("ליצור מתכון", "Make a recipe"),
                                Modifier.clip(RoundedCornerShape(50)).background(p.accent)
                                    .clickable {
                                        // The idea becomes the title of a new recipe draft.
                                        Graph.pendingDraft = VersionIn(title = note.text, language = lang)
                                        // All three Graph pending fields are assigned before
                                        // navigate is called, so they are in place when the "new"
                                        // edit route opens. The draft also carries the current UI
                                        // language.
                                        Graph.pendingUncertain = emptyList()
                                        Graph.pendingSourceKind = "manual"
                                        nav.navigate(Routes.edit("new"))
                                    }
                                    .padding(horizontal = 12.dp, vertical = 5.dp),
                                color = Color.White, style = Type.label)
                        }
                    }
                }
            }
            // Add a new idea.
            Spacer(Modifier.height(6.dp))
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(p.paper)
                .padding(start = 4.dp, end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The text and onChange are bound to newText, and the label argument is empty, so
                // only the placeholder shows.
                Field(
                    newText, { newText = it }, "", Modifier.weight(1f),
                    placeholder = t("רעיון חדש…", "A new idea…")
                )
                // Toggle the sharing of the NEXT idea — shows the current state, so it's
                // clear whether what you add now will be yours or shared.
                Text(
                    if (shareAll) "👥" else "🔒",
                    Modifier.clip(CircleShape).clickable { toggleIdeasShare(ctx, shareAllState) }
                        .padding(8.dp), style = Type.body
                )
                // submitIdea clears newText before the idea is sent, without waiting on its result.
                // shareAll at the moment of the tap decides whether the idea is shared.
                TextAction(t("הוספה", "Add"), onClick = {
                    submitIdea(scope, newTextState, categoryId, shareAllState)
                })
            }
            // Be explicit, before you add it, about who will see this one.
            Text(
                if (shareAll) t("👥 רעיון חדש יופיע לכולן", "👥 A new idea will be shared with everyone")
                else t("🔒 רעיון חדש יהיה רק שלך", "🔒 A new idea stays yours"),
                Modifier.padding(start = 8.dp, top = 6.dp), color = p.inkSoft, style = Type.label
            )
        }
    }
}
