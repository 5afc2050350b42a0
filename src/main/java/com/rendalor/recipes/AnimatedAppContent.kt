package com.rendalor.recipes

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.rendalor.recipes.ui.screens.LoginFlow
import com.rendalor.recipes.ui.screens.PermissionsScreen
import com.rendalor.recipes.ui.screens.allPermissionsGranted
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The animated content area of the UI: either the login flow or, once the permissions
 * prompt has been handled, the main navigation.
 */
class AnimatedAppContent(
    private val ctx: Context,
    private val deepLink: MutableStateFlow<Pair<String, String?>?>,
    private val localLang: MutableState<String?>,
) {
    /**
     * Called with AnimatedContent's target state: false shows the login flow, true shows the
     * permissions prompt or the main navigation.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, targetState: Boolean) {
        if (!targetState) {
            LoginFlow { lang ->
                localLang.value = lang
            }
        } else {
            // Skip the permissions prompt if it was shown before or nothing is missing.
            var permsHandled by remember {
                // Computed once while this branch stays composed, so granting permissions
                // elsewhere does not hide an open prompt.
                mutableStateOf(uiPrefs(ctx).getBoolean("perms_asked_v2", false) || allPermissionsGranted(ctx))
            }
            if (!permsHandled) {
                PermissionsScreen {
                    // Saved before the state flips so later launches skip the prompt, even if the
                    // user denied everything.
                    uiPrefs(ctx).edit().putBoolean("perms_asked_v2", true).apply()
                    permsHandled = true
                }
            } else {
                MainNav(deepLink)
            }
        }
    }
}
