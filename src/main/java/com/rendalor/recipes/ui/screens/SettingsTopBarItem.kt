/*
 * Shows the Settings top bar, titled through t in Hebrew or English, whose back action pops the
 * navigation back stack.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.t

@Composable
internal fun LazyItemScope.SettingsTopBarItem(nav: NavHostController) {
    TopBar(t("הגדרות", "Settings"), onBack = remember(nav) { { nav.popBackStack() } })
}
