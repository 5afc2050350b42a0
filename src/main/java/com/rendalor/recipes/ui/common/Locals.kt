package com.rendalor.recipes.ui.common

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavHostController

/** The app's NavHostController, provided by MainNav. */
val LocalNav: ProvidableCompositionLocal<NavHostController> = staticCompositionLocalOf { error("no nav") }

/** The snackbar host of MainNav's Scaffold. Outside it, snackbars go to a host nobody shows. */
val LocalSnackbar: ProvidableCompositionLocal<SnackbarHostState> = staticCompositionLocalOf { SnackbarHostState() }

/**
 * The same locals under their lowercase names; only the objects above are provided. The JVM names
 * keep their getters apart from the originals'.
 */
@get:JvmName("localNav")
val localNav = LocalNav
@get:JvmName("localSnackbar")
val localSnackbar = LocalSnackbar

/** No window insets: each screen pads for the system bars itself. */
val noInsets = WindowInsets(0, 0, 0, 0)
