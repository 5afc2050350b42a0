/*
 * Draws one chip per CITIES entry, labelled in Hebrew when lang is "he" and otherwise in English,
 * and marks a chip selected when its English name equals the user's city. A tap sends
 * settingsScreenPatch a JSON body with that city's name, coordinates, time zone and Israel flag.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.Chip

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun FlowRowScope.CityChips(lang: String, u: User, scope: CoroutineScope, repo: Repo) {
    CITIES.forEach { c ->
        Chip(
            if (lang == "he") c.he else c.en,
            selected = u.city == c.en,
            onClick = remember(scope, repo, c) {
                {
                    // Settings patch body, written out as a JSON string.
                    settingsScreenPatch(
                        scope, repo,
                        "{\"city\":\"${c.en}\",\"latitude\":${c.lat},\"longitude\":${c.lon}," +
                            "\"tzid\":\"${c.tz}\",\"in_israel\":${c.israel}}"
                    )
                }
            },
        )
    }
}
