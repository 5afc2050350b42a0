package com.rendalor.recipes

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.startup.InitializationProvider
import com.rendalor.recipes.stubs.StubServer
import java.time.Duration
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app as this host runs it: RecipesApp and MainActivity under Robolectric, against the
 * stand-in server in process (one per test class; each test starts with a fresh app). [effects]
 * is the context of the screens' coroutines (by default unconfined: they go on in the thread that
 * resumes them).
 */
@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
abstract class AppTest(effects: CoroutineContext = EmptyCoroutineContext) {
    val compose = createAndroidComposeRule<MainActivity>(effects)

    /** Robolectric runs no content provider by itself: the startup one, as Android would, before the activity starts. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            Robolectric.setupContentProvider(InitializationProvider::class.java, "com.rendalor.recipes.androidx-startup")
        }
    }).around(compose)

    /**
     * Waits until [text] shows, then gives its node. Compose applies state written off the main thread
     * through a loop that starts once per process, on the first test's main looper; here it is applied
     * while waiting, as that loop does on a device.
     */
    fun see(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        compose.waitUntil(10_000) {
            Snapshot.sendApplyNotifications()
            compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
        }
        return compose.onAllNodesWithText(text, substring)[0]
    }

    /** Waits for [condition], letting the main thread run what is queued on it, delayed tasks included, meanwhile. */
    fun until(condition: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Snapshot.sendApplyNotifications()
        condition()
    }

    fun tap(text: String) {
        see(text).performClick()
    }


    /** As if the first-run permissions prompt had been answered. */
    fun skipPermissionsPrompt() = uiPrefs(Graph.app).edit().putBoolean("perms_asked_v2", true).apply()

    /** Signs [profile] in through the data layer, past the permissions prompt, and waits for the first sync and the home tabs. */
    fun signIn(profile: String = "miriam") {
        skipPermissionsPrompt()
        val email = "$profile@example.com"
        runBlocking {
            Graph.repo.requestCode(profile, email, "en")
            Graph.repo.verifyCode(profile, email, server.codeFor(email)!!)
        }
        compose.waitUntil(10_000) { Graph.repo.firstSyncDone.value }
        see("Library")
    }

    companion object {
        lateinit var server: StubServer

        /** The server's rows of [entity], read under its lock, as its handlers write them meanwhile. */
        fun rows(entity: String) = synchronized(server) { server.all(entity).values.toList() }

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StubServer().start()
            System.setProperty("recipes.base", server.url)
            System.setProperty("recipes.live", server.url.replace("http", "ws"))
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
            System.clearProperty("recipes.base")
            System.clearProperty("recipes.live")
        }
    }
}
