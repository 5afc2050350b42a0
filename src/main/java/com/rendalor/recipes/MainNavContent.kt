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
import com.rendalor.recipes.ui.screens.CallPermissionsBanner
import com.rendalor.recipes.voice.ChefHost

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
                HomeTabs(nav) { nav.navigate("search") { launchSingleTop = true } }
            }
            composable(
                "recipe/{id}?v={v}&s={s}",
                arguments = listOf(androidx.navigation.navArgument("v") { type = androidx.navigation.NavType.StringType; defaultValue = "" }, androidx.navigation.navArgument("s") { type = androidx.navigation.NavType.FloatType; defaultValue = -1f }),
            ) {
                // The route arguments default to "" and -1f, which stand for "not given". Only a
                // positive servings count reaches RecipeRoute; anything else becomes null.
                val vid = it.arguments?.getString("v").orEmpty()
                val vs = it.arguments?.getFloat("s") ?: -1f
                // Ids are passed through Uri.encode so a "/" or "?" inside an id cannot break
                // route matching. The cook link adds "?servings=" only when the count is positive,
                // e.g. 2.5 gives "cook/<id>?servings=2.5".
                RecipeRoute(
                    nav,
                    startVariantId = vid,
                    startServings = if (vs > 0f) vs else null,
                    openAuthor = { a -> nav.navigate("profile/${Uri.encode(a)}") { launchSingleTop = true } },
                    openRecipe = { rid -> nav.navigate("recipe/${Uri.encode(rid)}") { launchSingleTop = true } },
                    openCook = { rid, svRaw -> nav.navigate("cook/${Uri.encode(rid)}${if (svRaw > 0f) "?servings=$svRaw" else ""}") { launchSingleTop = true } })
            }
            composable(
                "cook/{id}?servings={servings}&page={page}&v={v}",
                arguments = listOf(
                    androidx.navigation.navArgument("servings") { type = androidx.navigation.NavType.FloatType; defaultValue = -1f },
                    androidx.navigation.navArgument("page") { type = androidx.navigation.NavType.IntType; defaultValue = 0 },
                    androidx.navigation.navArgument("v") { type = androidx.navigation.NavType.StringType; defaultValue = "" },
                ),
            ) {
                // Servings are handed on as text. A whole number drops its fraction (4.0 becomes
                // "4"), any other value keeps Float.toString (2.5 stays "2.5"), and a missing or
                // non-positive value becomes "".
                val sv = it.arguments?.getFloat("servings") ?: -1f
                CookRoute(
                    nav,
                    startPage = it.arguments?.getInt("page") ?: 0,
                    startServings = (if (sv > 0f) sv else null)?.let { f -> if (f % 1f == 0f) "%.0f".format(f) else f.toString() }.orEmpty(),
                    startVariantId = it.arguments?.getString("v").orEmpty(),
                )
            }
            composable("edit/{id}") { EditRecipeRoute(nav) }
            composable("category/{id}") { CategoryRoute(nav) }
            composable("search?author={author}", arguments = listOf(androidx.navigation.navArgument("author") { type = androidx.navigation.NavType.StringType; defaultValue = "" })) { SearchRoute(nav) }
            composable("lab") { LabRoute(nav) }
            composable("review") { ReviewRoute(nav) }
            composable("list/{id}") { ListRoute(nav) }
            composable("plan/{id}") { MealPlanRoute(nav) }
            // This opens the chef chat for the given recipe, possibly "", and still draws the home
            // tabs beneath it.
            composable("chef?recipe={recipe}", arguments = listOf(androidx.navigation.navArgument("recipe") { type = androidx.navigation.NavType.StringType; defaultValue = "" })) { ChefOpenChat(it.arguments?.getString("recipe").orEmpty()); HomeTabs(nav) { nav.navigate("search") { launchSingleTop = true } } }
            composable("pantry-scan") { PantryScanRoute(nav) }
            composable("dish") { DishScanRoute(nav, openCook = { rid -> nav.navigate("cook/${Uri.encode(rid)}") { launchSingleTop = true } }) }
            composable("import") { RecipeImportRoute(nav, openRecipe = { rid -> nav.navigate("recipe/${Uri.encode(rid)}") { launchSingleTop = true } }) }
            composable("smart-plan") { SmartPlanRoute(nav, openRecipe = { rid -> nav.navigate("recipe/${Uri.encode(rid)}") { launchSingleTop = true } }) }
            composable("compose/{kind}?recipe={recipe}", arguments = listOf(androidx.navigation.navArgument("recipe") { type = androidx.navigation.NavType.StringType; defaultValue = "" })) { ComposeRoute(nav) }
            composable("reels/{id}") { ReelsRoute(nav) }
            composable("stories/{id}") { StoriesRoute(nav) }
            composable("live/{id}") { LiveRoute(nav) }
            composable("start-live?recipe={recipe}", arguments = listOf(androidx.navigation.navArgument("recipe") { type = androidx.navigation.NavType.StringType; defaultValue = "" })) { StartBroadcastRoute(nav) }
            composable("notifications") { NotificationsRoute(nav, openRecipe = { rid -> nav.navigate("recipe/${Uri.encode(rid)}") { launchSingleTop = true } }) }
            composable("original/{id}") { OriginalResultsRoute(nav) }
            composable("ask/{user}?recipe={recipe}&step={step}", arguments = listOf(androidx.navigation.navArgument("recipe") { type = androidx.navigation.NavType.StringType; defaultValue = "" }, androidx.navigation.navArgument("step") { type = androidx.navigation.NavType.IntType; defaultValue = -1 })) { AskAuthorRoute(nav) }
            composable("question/{id}") { QuestionDetailRoute(nav) }
            composable("questions") { QuestionsRoute(nav, openAuthor = { a -> nav.navigate("profile/${Uri.encode(a)}") { launchSingleTop = true } }) }
            composable("messages") { MessagesRoute(nav) }
            composable("chat/{user}?recipe={recipe}", arguments = listOf(androidx.navigation.navArgument("recipe") { type = androidx.navigation.NavType.StringType; defaultValue = "" })) { ChatRoute(nav, openCall = {}) }
            composable("settings") { SettingsRoute(nav) }
            // The exact variant is appended as "?v=" only when it is non-empty. Otherwise the
            // recipe opens with the route's defaults.
            composable("saved") { SavedScreen(openRecipe = { id, exact -> nav.navigate("recipe/${Uri.encode(id)}" + (if (exact.isNotEmpty()) "?v=${Uri.encode(exact)}" else "")) { launchSingleTop = true } }, onAskAuthor = {}, onMessageUser = { a -> nav.navigate("chat/${Uri.encode(a)}") { launchSingleTop = true } }) }
            composable("meals") { MealsScreen(nav, openRecipe = { rid -> nav.navigate("recipe/${Uri.encode(rid)}") { launchSingleTop = true } }) }
            composable("update") { UpdateRoute(nav) }
            composable("meal/{id}") { MealDetailRoute(nav, openRecipe = { rid -> nav.navigate("recipe/${Uri.encode(rid)}") { launchSingleTop = true } }) }
            composable("meal-edit?id={id}&recipe={recipe}", arguments = listOf(androidx.navigation.navArgument("id") { type = androidx.navigation.NavType.StringType; defaultValue = "" }, androidx.navigation.navArgument("recipe") { type = androidx.navigation.NavType.StringType; defaultValue = "" })) { MealCreateOpen(nav, mealId = it.arguments?.getString("id").orEmpty()) }
            // If the context is not an Activity, no request is made. The screen is popped right
            // away either way, and the grant result goes to the Activity's permission callback,
            // not back here.
            composable("permissions") { val act = androidx.compose.ui.platform.LocalContext.current as? android.app.Activity; PermissionsScreen(
                        onBack = { nav.popBackStack() },
                        onRequest = { perms -> act?.requestPermissions(perms, 4711); nav.popBackStack() },
                    ) }
            composable("pantry") { PantryTab(openRecipe = { rid -> nav.navigate("recipe/${Uri.encode(rid)}") { launchSingleTop = true } }, openShopping = { nav.navigate("meals") { launchSingleTop = true } }, onBack = { nav.popBackStack() }) }
            composable("timers") { TimersScreen(onBack = { nav.popBackStack() }) }
        }
        // Both of these sit at TopCenter. When both are visible, the call banner, declared later,
        // covers TopStatus.
        TopStatus(Modifier.align(Alignment.TopCenter))
        // incoming call overlay drawn above the current screen
        IncomingCallBanner(Modifier.align(Alignment.TopCenter))
        // the permissions banner is shown only on the home routes
        val currentDest = nav.currentBackStackEntryAsState().value?.destination?.route
        if (currentDest?.startsWith("home") == true) {
            CallPermissionsBanner(Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 74.dp))
        }
        // the chef, available above every screen
        ChefHost(nav, Modifier.align(Alignment.BottomStart))
    }
}
