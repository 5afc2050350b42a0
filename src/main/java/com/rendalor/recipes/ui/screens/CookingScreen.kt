/*
 * Resolves which recipe version to cook from, then shows it as a pager whose current page drives
 * everything else. The version comes from the repo's loaded recipe, or from a one-off fetch when
 * the requested id is neither the published one nor the draft. Line amounts are scaled by servings
 * over the version's base. Each page change is reported to Graph.cooking. CookingVoice shares the
 * page, the ticked lines and the line text with the screen, and can scroll the pager or start
 * timers. lineOf chooses translated text only where the translation the recipe page shows covers
 * that exact group and line.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.cooking.TimerRequest
import com.rendalor.recipes.cooking.TimerSheet
import com.rendalor.recipes.data.Line
import com.rendalor.recipes.data.Version
import com.rendalor.recipes.data.json
import com.rendalor.recipes.ui.common.ContentDir
import com.rendalor.recipes.ui.common.IconAction
import com.rendalor.recipes.ui.common.Loading
import com.rendalor.recipes.ui.common.LocalNav
import com.rendalor.recipes.ui.common.LocalSnackbar
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.QuietButton
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.voice.CookingVoice
import kotlinx.coroutines.launch

/**
 * Cooking mode: a pager whose page 0 is the ingredients at [servings] (tap a line to tick it) and
 * whose pages 1..n are the steps, with the lines each step uses and its timer chips. It opens at
 * [page], on version [v] (null: the recipe's current one), keeps the screen on while open and
 * keeps the session for the status bubble.
 */
@Composable
fun CookingScreen(recipeId: String, servings: Double?, page: Int, v: String?) {
    val repo = Graph.repo
    val nav = LocalNav.current
    val snackbar = LocalSnackbar.current
    val lang = LocalLang.current
    val palette = LocalPalette.current
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current
    val view = LocalView.current
    // The effect is keyed on the view, so it re-runs if the view changes. Its returned result is
    // disposed when the view changes or the screen leaves composition.
    DisposableEffect(view) {
        view.keepScreenOn = true
        KeepScreenOnDisposeResult(view)
    }
    val recipes by repo.recipesById.collectAsState()
    val recipe = recipes[recipeId]
    val fetched = remember { mutableStateOf<Version?>(null) }
    val fetchFailed = remember { mutableStateOf(false) }
    // A version other than the published one or the draft is fetched; failing that, the current one shows.
    LaunchedEffect(v, recipe == null) {
        // Skips the fetch when no specific version was asked for, when the recipe is not loaded
        // yet, or when the id is already the published one or the draft. The recipe == null key
        // lets this run again once the recipe arrives.
        if (v == null || recipe == null || listOfNotNull(recipe.published, recipe.draft).any { it.id == v }) return@LaunchedEffect
        // A response without "version" throws inside runCatching, so it counts as a failed fetch.
        runCatching { json.decodeFromJsonElement(Version.serializer(), repo.call("GET", "/recipes/$recipeId/versions/$v")["version"]!!) }
            .onSuccess { fetched.value = it }
            .onFailure { fetchFailed.value = true }
    }
    // Order: a version with id v among published, draft and fetched. Next, the recipe's current
    // version, but only if no version was requested or its fetch failed. Otherwise Loading.
    // Example: v = "x" is still being fetched, so fetchFailed is false and Loading shows.
    val version = listOfNotNull(recipe?.published, recipe?.draft, fetched.value).firstOrNull { it.id == v }
        ?: recipe?.current?.takeIf { v == null || fetchFailed.value }
        ?: return Loading()
    val steps = version.steps.size
    // There is one page more than there are steps, because page 0 holds the ingredients. The start
    // page is clamped, so page 9 with 4 steps opens at page 4.
    val pager = rememberPagerState(initialPage = page.coerceIn(0, steps)) { steps + 1 }
    val base = version.servingsBase
    // Example: base 4 and servings 6 give a factor of 1.5. If either is missing, the factor is 1.0
    // and amounts stay unscaled.
    val factor = if (base != null && servings != null) servings / base else 1.0
    // The translation the recipe page shows for this version, if any.
    val translation = Graph.shownTranslation?.takeIf { it.first == version.id }?.second
    // With a translation the content language flips: "he" becomes "en", and any other language
    // becomes "he".
    val contentLang = if (translation == null) version.language else if (version.language == "he") "en" else "he"
    // Remembered outside the pager, so ticks survive page turns. CookingVoice reads the same list.
    val checked = remember { mutableStateListOf<String>() }
    val timerReq = remember { mutableStateOf<TimerRequest?>(null) }
    val info = remember { mutableStateOf(false) }
    val title = titleFor(version, lang)
    // Runs on every page turn and when the resolved version changes. It passes the requested v,
    // which may be null, rather than version.id.
    LaunchedEffect(pager.currentPage, version.id) {
        Graph.cooking.update(recipeId, title, pager.currentPage, steps, servings, v)
    }

    Column(Modifier.fillMaxSize().background(palette.paper)) {
        TopBar(title, onBack = { nav.popBackStack() }) {
            IconAction(Icons.Outlined.Info, t("השף הקולי", "The voice chef")) { info.value = true }
        }
        ContentDir(contentLang) {
            HorizontalPager(pager, Modifier.weight(1f).fillMaxWidth()) { p ->
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 16.dp)) {
                    if (p == 0) {
                        SerifText(t("רכיבים", "Ingredients"), Type.title)
                        version.groups.forEachIndexed { gi, g -> CookingGroupLines(translation, gi, g, checked, palette, factor, lang) }
                    } else {
                        CookingStepPage(version, p, palette, translation, factor, lang, haptic, recipeId, servings, timerReq)()
                    }
                }
            }
        }
        // Spoken lines go through lineOf, so they match the displayed text. A voice timer records
        // the current page only on step pages, and null on the ingredients page.
        CookingVoice(recipeId, version, pager.currentPage, contentLang, checked, { gi, li -> lineOf(translation, factor, lang, gi, li, version.groups[gi].lines[li]) },
            { scope.launch { CookingPageScroll(pager, it, version)() } },
            { seconds, label -> Graph.timers.start(label, seconds, title, recipeId, pager.currentPage.takeIf { it > 0 }, servings, true) })
        Row(
            Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 24.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Previous is hidden on the ingredients page.
            if (pager.currentPage > 0) QuietButton(t("הקודם", "Previous")) { scope.launch { scrollToPreviousPage(pager) } }
            Spacer(Modifier.weight(1f))
            // Next is hidden on the last step, page index steps.
            if (pager.currentPage < steps) PrimaryButton(t("הבא", "Next")) { scope.launch { scrollToNextPage(pager) } }
        }
    }

    // A pending request shows the sheet, and dismissing it clears the request. The third callback
    // shows a snackbar.
    timerReq.value?.let { req -> TimerSheet(req, { timerReq.value = null }) { scope.launch { showTimerSnackbar(snackbar, lang) } } }
    if (info.value) {
        AlertDialog(
            onDismissRequest = { info.value = false },
            confirmButton = { TextAction(t("הבנתי", "Got it")) { info.value = false } },
            title = VoiceChefInfo.title,
            text = VoiceChefInfo.text,
            containerColor = palette.paper,
        )
    }
}

/**
 * A line as cooking mode shows it: the translated line where the translation has one (with the
 * scaled original beside it at other servings, since a translation keeps the recipe's amounts),
 * else the line at [factor].
 */
fun lineOf(translation: Translation?, factor: Double, lang: String, gi: Int, li: Int, line: Line): String {
    // Falls back to the scaled original when there is no translation or it lacks this group or
    // line index.
    val translated = translation?.groups?.getOrNull(gi)?.second?.getOrNull(li) ?: return lineText(line, factor, lang)
    // Example: at factor 2 this gives "translated (scaled original)". At factor 1.0 only the
    // translated text shows.
    return if (factor == 1.0) translated else "$translated (${lineText(line, factor, lang)})"
}
