/*
 * Lays out the main screen as one full-size Box inset by the scaffold padding. Inside it, a
 * NavHost maps each route pattern to the composable for that destination, and overlays are drawn
 * after it. A Box draws its children in declaration order, so each later overlay paints over the
 * screens and over earlier overlays. Arguments written as query parameters are declared with
 * defaults so callers may leave them out, while path segments such as {id} must always be given.
 */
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
    // The padding is applied before the children, so the NavHost and every overlay are inset
    // alike, and the alignments below are measured inside the scaffold insets.
    Box(modifier = Modifier.fillMaxSize().padding(pad)) {
        // The start destination is the pattern itself, and because tab has a default the first
        // screen receives "library" without any query being built.
        NavHost(navController = nav, startDestination = "home?tab={tab}", modifier = Modifier.fillMaxSize()) {
            // If no tab is given, "library" is used.
            composable("home?tab={tab}", arguments = listOf(androidx.navigation.navArgument("tab") { type = androidx.navigation.NavType.StringType; defaultValue = "library" })) {
                HomeRoute.invoke(this, it)
            }
            // Navigating to "recipe/42" gives v as an empty string and s as -1f. "recipe/42?s=2"
            // sets only s, and v still falls back to its default.
            composable(
                "recipe/{id}?v={v}&s={s}",
                arguments = listOf(androidx.navigation.navArgument("v") { type = androidx.navigation.NavType.StringType; defaultValue = "" }, androidx.navigation.navArgument("s") { type = androidx.navigation.NavType.FloatType; defaultValue = -1f }),
            ) { RecipeRoute.invoke(this, it) }
            // Each query argument here is optional. "cook/7?page=3" yields page 3, with servings
            // left at -1f and v at an empty string.
            composable(
                "cook/{id}?servings={servings}&page={page}&v={v}",
                arguments = listOf(
                    androidx.navigation.navArgument("servings") { type = androidx.navigation.NavType.FloatType; defaultValue = -1f },
                    androidx.navigation.navArgument("page") { type = androidx.navigation.NavType.IntType; defaultValue = 0 },
                    androidx.navigation.navArgument("v") { type = androidx.navigation.NavType.StringType; defaultValue = "" },
                ),
            ) { with(CookRoute) { invoke(it) } }
            // Path-only routes like this one declare no arguments, so Navigation treats {id} as a
            // string and the segment cannot be left out.
            composable("edit/{id}") { with(EditRoute) { invoke(it) } }
            composable("category/{id}") { with(CategoryRoute) { invoke(it) } }
            // Plain "search" is valid and gives author as an empty string.
            composable("search?author={author}", arguments = listOf(androidx.navigation.navArgument("author") { type = androidx.navigation.NavType.StringType; defaultValue = "" })) { SearchRoute(this, it) }
            composable("lab") { LabRoute(this, it) }
            composable("review") { ReviewImportedRoute(this, it) }
            composable("list/{id}") { ListRoute(this, it) }
            composable("plan/{id}") { PlanRoute.invoke(this, it) }
            composable("chef?recipe={recipe}", arguments = listOf(androidx.navigation.navArgument("recipe") { type = androidx.navigation.NavType.StringType; defaultValue = "" })) { with(ChefRoute) { invoke(it) } }
            composable("pantry-scan") { PantryScanRoute(this, it) }
            composable("dish") { DishRoute(this, it) }
            composable("import") { ImportRoute(this, it) }
            composable("smart-plan") { SmartPlanRoute(this, it) }
            // {kind} is a required path segment, so "compose" alone matches nothing, while recipe
            // may be left out.
            composable("compose/{kind}?recipe={recipe}", arguments = listOf(androidx.navigation.navArgument("recipe") { type = androidx.navigation.NavType.StringType; defaultValue = "" })) { FeedRoute(this, it) }
            composable("reels/{id}") { ReelsRoute(this, it) }
            composable("stories/{id}") { StoriesRoute.invoke(this, it) }
            composable("live/{id}") { LiveRoute.invoke(this, it) }
            composable("start-live?recipe={recipe}", arguments = listOf(androidx.navigation.navArgument("recipe") { type = androidx.navigation.NavType.StringType; defaultValue = "" })) { StartLiveRoute.invoke(this, it) }
            composable("notifications") { NotificationsRoute.invoke(this, it) }
            composable("original/{id}") { OriginalRoute.invoke(this, it) }
            // "ask/u1?recipe=r9" leaves step at -1 because step is declared as an IntType query
            // argument.
            composable("ask/{user}?recipe={recipe}&step={step}", arguments = listOf(androidx.navigation.navArgument("recipe") { type = androidx.navigation.NavType.StringType; defaultValue = "" }, androidx.navigation.navArgument("step") { type = androidx.navigation.NavType.IntType; defaultValue = -1 })) { AskRoute.invoke(this, it) }
            composable("question/{id}") { QuestionRoute.invoke(this, it) }
            composable("questions") { QuestionsRoute.invoke(this, it) }
            composable("messages") { MessagesRoute.invoke(this, it) }
            composable("chat/{user}?recipe={recipe}", arguments = listOf(androidx.navigation.navArgument("recipe") { type = androidx.navigation.NavType.StringType; defaultValue = "" })) { with(ChatRoute) { invoke(it) } }
            composable("settings") { with(SettingsRoute) { invoke(it) } }
            composable("saved") { with(SavedRoute) { invoke(it) } }
            composable("meals") { with(MealsRoute) { invoke(it) } }
            composable("update") { with(UpdateRoute) { invoke(it) } }
            composable("meal/{id}") { with(MealRoute) { invoke(it) } }
            // Unlike "meal/{id}", both id and recipe are optional here, so plain "meal-edit" is
            // valid, with both values as empty strings.
            composable("meal-edit?id={id}&recipe={recipe}", arguments = listOf(androidx.navigation.navArgument("id") { type = androidx.navigation.NavType.StringType; defaultValue = "" }, androidx.navigation.navArgument("recipe") { type = androidx.navigation.NavType.StringType; defaultValue = "" })) { with(MealEditRoute) { invoke(it) } }
            // MainNavPermissionsDestination(nav) is called inside the destination lambda, and its
            // result is invoked with the animated scope and the back stack entry.
            composable("permissions") { MainNavPermissionsDestination(nav)(this, it) }
            composable("pantry") { with(PantryRoute) { invoke(it) } }
            composable("timers") { with(TimersRoute) { invoke(it) } }
        }
        // It is declared after the NavHost, so it paints over the current screen. The call banner
        // comes next with the same alignment and draws over it where they overlap.
        TopStatus(Modifier.align(Alignment.TopCenter))
        // incoming call overlay drawn above the current screen
        IncomingCallBanner(Modifier.align(Alignment.TopCenter))
        // the permissions banner is shown only on the home routes
        val currentDest = nav.currentBackStackEntryAsState().value?.destination?.route
        // Comparing with true makes a null entry or a null route count as not home.
        if (currentDest?.startsWith("home") == true) {
            // navigationBarsPadding keeps the banner clear of the system navigation bar, and a
            // further 74.dp lifts it above that.
            CallPermissionsBanner(Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 74.dp))
        }
        // the chef, available above every screen
        ChefHost(nav, Modifier.align(Alignment.BottomStart))
    }
}
