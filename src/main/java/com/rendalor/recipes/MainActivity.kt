/*
 * Turns the activity's intents into shared state and hosts the Compose UI that reacts to it.
 * MainActivity puts a notification's "kind" and "id" extras into a private deep-link flow, and
 * puts ACTION_SEND text or streams into Graph's shared flows. AppRoot picks and stores the UI
 * language and cross-fades between signed-in and signed-out content. MainNav acts on a deep link
 * once, sends shared links and files to the importer, and shows repository rejections and upload
 * results in one snackbar host. HomeTabs draws the bottom bar with a centred create button, which
 * opens CreateSheet; each of the sheet's rows closes the sheet and then navigates.
 */
package com.rendalor.recipes

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.content.IntentCompat
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.AutoStories
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.CameraAlt
import androidx.compose.material.icons.outlined.DocumentScanner
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material.icons.outlined.Kitchen
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.RestaurantMenu
import androidx.compose.material.icons.outlined.Sensors
import androidx.compose.material.icons.outlined.ViewDay
import androidx.compose.material.icons.outlined.WbSunny
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.rendalor.recipes.media.Uploads
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.LocalNav
import com.rendalor.recipes.ui.common.LocalSnackbar
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.noInsets
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.screens.FeedScreen
import com.rendalor.recipes.ui.screens.LibraryScreen
import com.rendalor.recipes.ui.screens.MeScreen
import com.rendalor.recipes.ui.screens.PlannerScreen
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.RecipesTheme
import com.rendalor.recipes.ui.theme.Type
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Each call opens the same private "ui" preferences file, whose "lang" key AppRoot reads and
 * writes.
 */
fun uiPrefs(context: Context) = context.getSharedPreferences("ui", Context.MODE_PRIVATE)

/**
 * Both functions would compile to a static uiPrefs(Context) in the same file class, so the
 * extension is given a different JVM name to avoid the clash.
 */
@JvmName("uiPrefsOf")
fun Context.uiPrefs() = uiPrefs(this)

/**
 * The app's one activity. Its intents become what the screens read: a notification's deep link,
 * a shared text or file, a call tapped while the app is open.
 */
class MainActivity : ComponentActivity() {
    // Holds the pending (kind, id) pair, and null means there is nothing to open. MainNav sets it
    // back to null after acting on it, so the same link is not followed again.
    private val deepLink = MutableStateFlow<Pair<String, String?>?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Only a fresh start reads the launch intent. After recreation the saved state is
        // non-null, and the intent that was already handled is not applied a second time.
        if (savedInstanceState == null) handleIntent(intent)
        // The activity's own flow is passed down, so only this activity's intents feed MainNav.
        setContent { AppRoot(deepLink) }
    }

    // While the activity is running, a new intent arrives here instead of in onCreate. It updates
    // the same flows, and MainNav's effects react to the new values.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        // A "kind" extra sets the deep link whatever the intent's action is; "id" may be null.
        intent.getStringExtra("kind")?.let { deepLink.value = it to intent.getStringExtra("id") }
        // EXTRA_TEXT and EXTRA_STREAM are read only for ACTION_SEND.
        if (intent.action != Intent.ACTION_SEND) return
        intent.getStringExtra(Intent.EXTRA_TEXT)?.let { Graph.sharedText.value = it }
        // One intent can set both text and a file. The MIME type comes from the intent first, then
        // from the content resolver, and is an empty string when neither knows it.
        IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)?.let { uri ->
            Graph.sharedFile.value = uri to (intent.type ?: contentResolver.getType(uri).orEmpty())
        }
    }
}

@Composable
fun AppRoot(deepLink: MutableStateFlow<Pair<String, String?>?>) {
    val repo = Graph.repo
    // signedIn picks which root content is shown below. me stays null until a profile exists.
    val signedIn by Graph.tokens.signedIn.collectAsState()
    val me by repo.me.collectAsState()
    val context = LocalContext.current
    // Before sign-in there is no profile, so the language is the one picked on the sign-in screen,
    // else the one read from prefs.
    val localLang = remember { mutableStateOf<String?>(null) }
    // The order is a language chosen this session, then the stored one, then "en". The second "en"
    // covers getString returning null.
    val uiLang = localLang.value ?: uiPrefs(context).getString("lang", "en") ?: "en"
    // The profile's ui_language wins once it exists: a stored "en" with a profile set to "he"
    // gives appLang "he".
    val appLang = me?.ui_language ?: uiLang
    // Keyed on appLang, this writes the preference at first composition and again each time the
    // shown language changes.
    LaunchedEffect(appLang) {
        uiPrefs(context).edit().putString("lang", appLang).apply()
        // The profile's language replaces one picked before sign-in, so sign-out shows the stored one.
        if (me != null) localLang.value = null
    }
    RecipesTheme(appLang) {
        val palette = LocalPalette.current
        Box(Modifier.fillMaxSize().background(palette.paper), contentAlignment = Alignment.TopStart) {
            // With no keys, remember builds the content lambda once per AppRoot, so both animation
            // states share one instance. It holds the context, the deep-link flow and the
            // localLang state.
            val content = remember { AnimatedAppContent(context, deepLink, localLang) }
            // Cross-fades each time signedIn flips, and passes the animation scope along with the
            // target state.
            AnimatedContent(targetState = signedIn, transitionSpec = { fadeIn() togetherWith fadeOut() }, label = "root") { isSignedIn ->
                content(this, isSignedIn)
            }
        }
    }
}

@Composable
fun MainNav(deepLink: MutableStateFlow<Pair<String, String?>?>) {
    val nav = rememberNavController()
    val snackbar = remember { SnackbarHostState() }
    // link follows the activity's deep-link flow, and shared follows Graph's shared text.
    val link by deepLink.collectAsState()
    val shared by Graph.sharedText.collectAsState()

    // Deep links are consumed once, then cleared.
    LaunchedEffect(link) {
        // A null value, meaning nothing is pending or the link was just cleared, exits here.
        // Clearing the flow restarts this effect with null, and that run returns at once.
        val (kind, id) = link ?: return@LaunchedEffect
        // The link is cleared before navigating, so a restarted effect cannot open the same screen
        // twice.
        deepLink.value = null
        // Most kinds need an id and do nothing without one. "update" ignores the id, and any
        // unknown kind opens the notifications screen.
        when (kind) {
            "question" -> if (id != null) nav.navigate(Routes.question(id))
            "recipe" -> if (id != null) nav.navigate(Routes.recipe(id))
            "update" -> nav.navigate("update")
            "list" -> if (id != null) nav.navigate(Routes.list(id))
            "live" -> if (id != null) nav.navigate(Routes.live(id))
            "plan" -> if (id != null) nav.navigate(Routes.plan(id))
            "post" -> {
                // Searches only the posts the repository has already loaded, so a post that is not
                // loaded yet gives null.
                val post = id?.let { postId -> Graph.repo.posts.value.firstOrNull { it.id == postId } }
                // A story opens by its author: post "p1" by author "a9" leads to
                // Routes.stories("a9"), not to the post itself.
                if (post?.kind == "story") {
                    nav.navigate(Routes.stories(post.author_id))
                } else if (id != null && post != null) {
                    nav.navigate(Routes.reels(id))
                } else {
                    // A missing id, or a post that is not loaded, falls back to the home feed tab.
                    nav.navigate("home?tab=feed")
                }
            }
            "timer" -> {
                // A timer with this id supplies the recipe, servings and step.
                val timer = Graph.timers.all.value.firstOrNull { it.id == id }
                val recipeId = timer?.recipeId
                    ?: id?.takeIf { Graph.repo.recipesById.value.containsKey(it) }
                if (recipeId != null) {
                    // A timer with a step opens the cook screen at that step; otherwise the recipe
                    // opens. launchSingleTop keeps the same destination from stacking on itself.
                    nav.navigate(
                        if (timer?.step != null) Routes.cook(recipeId, timer.servings, timer.step)
                        else Routes.recipe(recipeId)
                    ) { launchSingleTop = true }
                }
            }
            else -> nav.navigate("notifications")
        }
    }

    // Shared text with a link in it opens the importer.
    LaunchedEffect(shared) {
        val text = shared ?: return@LaunchedEffect
        if (Regex("https?://").containsMatchIn(text)) nav.navigate("import")
    }

    val ctxLang = LocalLang.current
    // Keyed on Unit, these collectors live as long as MainNav, in the language read at first
    // composition. showSnackbar suspends until the snackbar is dismissed, so rejections are shown
    // one after another.
    LaunchedEffect(Unit) { Graph.repo.rejected.collect(MainNavErrorCollector(snackbar, ctxLang)) }
    // Finished uploads from Uploads.posted are shown through the same snackbar queue, in the same
    // language.
    LaunchedEffect(Unit) { Uploads.posted.collect(MainNavPostedCollector(snackbar, ctxLang)) }

    val sharedFile by Graph.sharedFile.collectAsState()
    // Opens the importer for each new non-null file. Unlike the deep link, the value is not
    // cleared here.
    LaunchedEffect(sharedFile) {
        if (sharedFile != null) nav.navigate("import")
    }

    // Screens under this read the nav controller and the snackbar host from these locals instead
    // of parameters.
    CompositionLocalProvider(LocalNav provides nav, LocalSnackbar provides snackbar) {
        // noInsets leaves the system-bar insets to the screens; the Scaffold's padding is passed
        // on to MainNavContent.
        Scaffold(
            snackbarHost = { MainNavSnackbarHost(snackbar)() },
            containerColor = LocalPalette.current.paper,
            contentWindowInsets = noInsets,
        ) { padding ->
            MainNavContent(nav, padding)
        }
    }
}

@Composable
fun HomeTabs(initial: String) {
    // rememberSaveable keeps the selected tab across recreation. initial is read only on first
    // composition, so changing it later does not switch tabs.
    var current by rememberSaveable { mutableStateOf(initial) }
    // Plain remember, so an open sheet does not survive recreation.
    var creating by remember { mutableStateOf(false) }
    val palette = LocalPalette.current
    // Each tab has a key, which the when below matches, two labels and an icon.
    val tabs = listOf(
        Tab("library", "ספרייה", "Library", Icons.Outlined.AutoStories),
        Tab("feed", "פיד", "Feed", Icons.Outlined.ViewDay),
        Tab("planner", "לוח", "Planner", Icons.Outlined.CalendarMonth),
        Tab("me", "אני", "Me", Icons.Outlined.PersonOutline),
    )
    Column(Modifier.fillMaxSize()) {
        Box(Modifier.weight(1f)) {
            // Any other key, including an unknown initial value, shows MeScreen.
            when (current) {
                "library" -> LibraryScreen()
                "feed" -> FeedScreen()
                "planner" -> PlannerScreen()
                else -> MeScreen()
            }
        }
        Hairline()
        // navigationBarsPadding comes before height, so the 64 dp row sits above the system bar
        // and the paper background fills the inset too.
        Row(
            Modifier.fillMaxWidth().background(palette.paper).navigationBarsPadding().height(64.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Two tabs, the button and two more tabs each take weight 1f, which gives five equal
            // slots.
            tabs.take(2).forEach { item ->
                TabItem(item, current == item.key) { current = item.key }
            }
            // The create button sits between the first two tabs and the rest.
            Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                Box(
                    Modifier.size(44.dp).clip(CircleShape).background(palette.accent).clickable { creating = true },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Outlined.Add, t("יצירה", "Create"), tint = palette.onAccent)
                }
            }
            tabs.drop(2).forEach { item ->
                TabItem(item, current == item.key) { current = item.key }
            }
        }
    }
    // The sheet is composed outside the Column and only while creating is true; dismissing it or
    // picking a row sets creating back to false.
    if (creating) CreateSheet(onDismiss = { creating = false })
}

@Composable
private fun RowScope.TabItem(tab: Tab, selected: Boolean, onClick: () -> Unit) {
    val palette = LocalPalette.current
    Column(
        Modifier.weight(1f).clickable(onClick = onClick).padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(tab.icon, null, Modifier.size(22.dp), tint = if (selected) palette.accent else palette.inkSoft)
        Spacer(Modifier.height(3.dp))
        Text(
            t(tab.he, tab.en),
            color = if (selected) palette.accent else palette.inkSoft,
            style = Type.label.copy(letterSpacing = TextUnit.Unspecified),
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateSheet(onDismiss: () -> Unit) {
    val nav = LocalNav.current
    val palette = LocalPalette.current
    // skipPartiallyExpanded opens the sheet at full height, with no half-height stop.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Closes the sheet first, so it leaves the composition as the new route opens.
    fun go(route: String) {
        onDismiss()
        nav.navigate(route)
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = state,
        shape = RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp),
        containerColor = palette.paper,
    ) {
        Column(Modifier.padding(bottom = 24.dp)) {
            CreateRow(
                Icons.Outlined.EditNote,
                t("מתכון חדש", "New recipe"),
                t("מתחיל כטיוטה פרטית, ב\"בהכנה\"", "Starts as a private draft, in \"In the works\""),
            ) {
                // Reset first, so a draft left in Graph.pendingDraft by an earlier flow is not
                // carried into the "new" editor route.
                Graph.pendingDraft = null
                go(Routes.edit("new"))
            }
            CreateRow(
                Icons.Outlined.DocumentScanner,
                t("סריקה או קישור", "Scan or link"),
                t("דף מספר, כתב יד, צילום מסך או אתר", "A cookbook page, handwriting, a screenshot or a website"),
            ) { go("import") }
            // The hairlines split the rows into groups of two, four and three.
            Hairline(Modifier.padding(horizontal = 20.dp, vertical = 4.dp))
            CreateRow(
                Icons.Outlined.RestaurantMenu,
                t("ארוחה", "A meal"),
                t("תמונת הצלחת ואילו מתכונים היו בה", "A photo of the plate and the recipes in it"),
            ) { go("meal-edit") }
            CreateRow(
                Icons.Outlined.PhotoCamera,
                t("מהמטבח", "From the kitchen"),
                t("תמונה או סרטון של מה שהכנת, עם המתכון", "A photo or a video of what you made, with its recipe"),
            ) { go(Routes.compose("kitchen")) }
            CreateRow(
                Icons.Outlined.WbSunny,
                t("סטורי", "Story"),
                t("מה מכינה עכשיו \u00b7 נעלם אחרי 24 שעות", "What you're making now \u00b7 gone after 24 hours"),
            ) { go(Routes.compose("story")) }
            CreateRow(
                Icons.Outlined.Sensors,
                t("לייב", "Go live"),
                t("בשלו איתי, עכשיו או בתזמון", "Cook together, now or scheduled"),
            ) { go(Routes.startLive()) }
            // The last group opens "pantry-scan", "dish" and "smart-plan", which are plain route
            // strings rather than Routes builders.
            Hairline(Modifier.padding(horizontal = 20.dp, vertical = 4.dp))
            CreateRow(
                Icons.Outlined.Kitchen,
                t("מה יש לי בבית", "What can I make"),
                t("צילום מקרר או מזווה", "Photograph the fridge or pantry"),
            ) { go("pantry-scan") }
            CreateRow(
                Icons.Outlined.CameraAlt,
                t("צילום מנה", "Dish photo"),
                t("מנה שראית, ומתכון שמתאים לה", "A dish you saw, and a recipe for it"),
            ) { go("dish") }
            CreateRow(
                Icons.Outlined.RestaurantMenu,
                t("תכנון שבת חכם", "Smart Shabbos plan"),
                t("תפריט מלא מהספרייה", "A full menu from your library"),
            ) { go("smart-plan") }
        }
    }
}

@Composable
private fun CreateRow(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    val palette = LocalPalette.current
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(22.dp), tint = palette.accent)
        Spacer(Modifier.width(16.dp))
        Column {
            // The title uses the serif card-title style, and the subtitle below it is smaller, in
            // inkSoft.
            SerifText(title, Type.cardTitle)
            Text(subtitle, color = palette.inkSoft, style = Type.bodySmall)
        }
    }
}
