package com.rendalor.recipes

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.PaddingValues
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState

import com.rendalor.recipes.notify.IncomingCallBanner
import com.rendalor.recipes.ui.common.TopStatus
import com.rendalor.recipes.ui.screens.CallPermissionsBanner  // with CallPermissionsBanner.kt
import com.rendalor.recipes.voice.ChefHost  // with ChefHost.kt

// Scaffold content of the main screen: the nav graph plus the overlays drawn above it.
@Composable
fun MainNavContent(nav: NavHostController, pad: PaddingValues) {
    // Children of this Box draw in declaration order, so the overlays after the NavHost sit above
    // every screen. Keep them after it.
    Box(modifier = Modifier.fillMaxSize().padding(pad)) {
        // This string must match the home route pattern exactly, or the graph has no start
        // destination.
        NavHost(navController = nav, startDestination = "home?tab={tab}", modifier = Modifier.fillMaxSize()) {
            // If no tab is given, "library" is used. Opening "search" with launchSingleTop keeps
            // repeated taps from stacking duplicate search entries.
            composable("home?tab={tab}", arguments = listOf(androidx.navigation.navArgument("tab") { type = androidx.navigation.NavType.StringType; defaultValue = "library" })) {
                MainActivityNavLambda1.invoke(this, it)
            }
            composable(  // with MainActivityNavLambda12.kt
                "recipe/{id}?v={v}&s={s}",  // with MainActivityNavLambda12.kt
                arguments = listOf(androidx.navigation.navArgument("v") { type = androidx.navigation.NavType.StringType; defaultValue = "" }, androidx.navigation.navArgument("s") { type = androidx.navigation.NavType.FloatType; defaultValue = -1f }),  // with MainActivityNavLambda12.kt
            ) { MainActivityNavLambda12.invoke(this, it) }  // with MainActivityNavLambda12.kt
            composable(  // with ComposableSingletons_MainActivityKt_23.kt
                "cook/{id}?servings={servings}&page={page}&v={v}",  // with ComposableSingletons_MainActivityKt_23.kt
                arguments = listOf(  // with ComposableSingletons_MainActivityKt_23.kt
                    androidx.navigation.navArgument("servings") { type = androidx.navigation.NavType.FloatType; defaultValue = -1f },  // with ComposableSingletons_MainActivityKt_23.kt
                    androidx.navigation.navArgument("page") { type = androidx.navigation.NavType.IntType; defaultValue = 0 },  // with ComposableSingletons_MainActivityKt_23.kt
                    androidx.navigation.navArgument("v") { type = androidx.navigation.NavType.StringType; defaultValue = "" },  // with ComposableSingletons_MainActivityKt_23.kt
                ),  // with ComposableSingletons_MainActivityKt_23.kt
            ) { with(ComposableSingletons_MainActivityKt_23) { invoke(it) } }  // with ComposableSingletons_MainActivityKt_23.kt
            composable("edit/{id}") { with(ComposableSingletons_MainActivityKt_30) { invoke(it) } }  // with ComposableSingletons_MainActivityKt_30.kt
            composable("category/{id}") { with(ComposableSingletons_MainActivityKt_31) { invoke(it) } }  // with ComposableSingletons_MainActivityKt_31.kt
            composable("search?author={author}", arguments = listOf(androidx.navigation.navArgument("author") { type = androidx.navigation.NavType.StringType; defaultValue = "" })) { SearchRoute(this, it) }  // with SearchRoute.kt
            composable("lab") { LabRoute(this, it) }  // with LabRoute.kt
            composable("review") { ReviewImportedRoute(this, it) }  // with ReviewImportedRoute.kt
            composable("list/{id}") { ListRoute(this, it) }  // with ListRoute.kt
            composable("plan/{id}") { MainActivityNavLambda2.invoke(this, it) }  // with MainActivityNavLambda2.kt
            composable("chef?recipe={recipe}", arguments = listOf(androidx.navigation.navArgument("recipe") { type = androidx.navigation.NavType.StringType; defaultValue = "" })) { with(ComposableSingletons_MainActivityKt_3) { invoke(it) } }  // with ComposableSingletons_MainActivityKt_3.kt
            composable("pantry-scan") { PantryScanRoute(this, it) }  // with PantryScanRoute.kt
            composable("dish") { DishRoute(this, it) }  // with DishRoute.kt
            composable("import") { ImportRoute(this, it) }  // with ImportRoute.kt
            composable("smart-plan") { SmartPlanRoute(this, it) }  // with SmartPlanRoute.kt
            composable("compose/{kind}?recipe={recipe}", arguments = listOf(androidx.navigation.navArgument("recipe") { type = androidx.navigation.NavType.StringType; defaultValue = "" })) { FeedRoute(this, it) }  // with FeedRoute.kt
            composable("reels/{id}") { ReelsRoute(this, it) }  // with ReelsRoute.kt
            composable("stories/{id}") { MainActivityNavLambda10.invoke(this, it) }  // with MainActivityNavLambda10.kt
            composable("live/{id}") { MainActivityNavLambda11.invoke(this, it) }  // with MainActivityNavLambda11.kt
            composable("start-live?recipe={recipe}", arguments = listOf(androidx.navigation.navArgument("recipe") { type = androidx.navigation.NavType.StringType; defaultValue = "" })) { MainActivityNavLambda13.invoke(this, it) }  // with MainActivityNavLambda13.kt
            composable("notifications") { MainActivityNavLambda14.invoke(this, it) }  // with MainActivityNavLambda14.kt
            composable("original/{id}") { MainActivityNavLambda15.invoke(this, it) }  // with MainActivityNavLambda15.kt
            composable("ask/{user}?recipe={recipe}&step={step}", arguments = listOf(androidx.navigation.navArgument("recipe") { type = androidx.navigation.NavType.StringType; defaultValue = "" }, androidx.navigation.navArgument("step") { type = androidx.navigation.NavType.IntType; defaultValue = -1 })) { MainActivityNavLambda16.invoke(this, it) }  // with MainActivityNavLambda16.kt
            composable("question/{id}") { MainActivityNavLambda17.invoke(this, it) }  // with MainActivityNavLambda17.kt
            composable("questions") { MainActivityNavLambda18.invoke(this, it) }  // with MainActivityNavLambda18.kt
            composable("messages") { MainActivityNavLambda19.invoke(this, it) }  // with MainActivityNavLambda19.kt
            composable("chat/{user}?recipe={recipe}", arguments = listOf(androidx.navigation.navArgument("recipe") { type = androidx.navigation.NavType.StringType; defaultValue = "" })) { with(ComposableSingletons_MainActivityKt_20) { invoke(it) } }  // with ComposableSingletons_MainActivityKt_20.kt
            composable("settings") { with(ComposableSingletons_MainActivityKt_21) { invoke(it) } }  // with ComposableSingletons_MainActivityKt_21.kt
            composable("saved") { with(ComposableSingletons_MainActivityKt_22) { invoke(it) } }  // with ComposableSingletons_MainActivityKt_22.kt
            composable("meals") { with(ComposableSingletons_MainActivityKt_24) { invoke(it) } }  // with ComposableSingletons_MainActivityKt_24.kt
            composable("update") { with(ComposableSingletons_MainActivityKt_25) { invoke(it) } }  // with ComposableSingletons_MainActivityKt_25.kt
            composable("meal/{id}") { with(ComposableSingletons_MainActivityKt_26) { invoke(it) } }  // with ComposableSingletons_MainActivityKt_26.kt
            composable("meal-edit?id={id}&recipe={recipe}", arguments = listOf(androidx.navigation.navArgument("id") { type = androidx.navigation.NavType.StringType; defaultValue = "" }, androidx.navigation.navArgument("recipe") { type = androidx.navigation.NavType.StringType; defaultValue = "" })) { with(ComposableSingletons_MainActivityKt_27) { invoke(it) } }  // with ComposableSingletons_MainActivityKt_27.kt
            composable("permissions") { MainNavPermissionsDestination(nav)(this, it) }  // with MainNavPermissionsDestination.kt
            composable("pantry") { with(ComposableSingletons_MainActivityKt_28) { invoke(it) } }  // with ComposableSingletons_MainActivityKt_28.kt
            composable("timers") { with(ComposableSingletons_MainActivityKt_29) { invoke(it) } }  // with ComposableSingletons_MainActivityKt_29.kt
        }
        // Both of these sit at TopCenter. When both are visible, the call banner, declared later,
        // covers TopStatus.
        TopStatus(Modifier.align(Alignment.TopCenter))
        // incoming call overlay drawn above the current screen
        IncomingCallBanner(Modifier.align(Alignment.TopCenter))
        // the permissions banner is shown only on the home routes
        val currentDest = nav.currentBackStackEntryAsState().value?.destination?.route
        if (currentDest?.startsWith("home") == true) {
            CallPermissionsBanner(Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 74.dp))  // with CallPermissionsBanner.kt
        }
        // the chef, available above every screen
        ChefHost(nav, Modifier.align(Alignment.BottomStart))  // with ChefHost.kt
    }
}
