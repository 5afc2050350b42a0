/*
 * Tests the Me tab and the screens reached from it: the profile with a pending offline write,
 * switching language, data export, the Shabbos city and notification switches, the notifications
 * list, sign-out, the permissions screen after a fresh sign-in, and the app update. Most tests
 * sign in as a named account, open Me and use scrollTap to reach an entry in the one scrollable
 * list shown, then check the server's rows or the UI. offerApk seeds an update offer pointing at
 * bytes stored on the server, with a checksum either computed from those bytes or given, and
 * starts the update; its two callers check the installer handoff and the checksum rejection.
 */
package com.rendalor.recipes

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.Lifecycle
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.ServerSocket
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import com.rendalor.recipes.ui.screens.InstallResult
import com.rendalor.recipes.ui.screens.Updater
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The Me tab, settings, notifications, the permissions screen and the app update. */
class MeTest : AppTest() {
    /** Scrolls the screen's list (once it is the only one, past any screen change) to [text] and taps it. */
    private fun scrollTap(text: String) {
        // Waits for a single scrollable container, so a list from a screen being left is never
        // scrolled, and retries the scroll until the item exists.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().size == 1 &&
                runCatching { compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess
        }
        // Taps by text once the item has been scrolled into view.
        tap(text)
    }

    /**
     * Counts matching nodes, giving 0 instead of failing when none match.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun meTabShowsTheNameAndAPendingWriteWhileOffline() {
        signIn("noa")
        tap("Me")
        see("Noa")
        // A port nothing listens on: every call fails as if the network were gone.
        val closed = ServerSocket(0).use { it.localPort }
        // Points the app at the closed port only for the enqueue and the banner check.
        System.setProperty("recipes.base", "http://127.0.0.1:$closed")
        try {
            // The write cannot be sent, so it stays queued and the banner counts it as 1 pending
            // change.
            Graph.repo.enqueue("PATCH", "/me", """{"units":"us"}""", "units")
            see("No internet connection. 1 change will be sent when you're back online.")
        } finally {
            // Restores the server's address even when the assertion fails, so later steps reach
            // it.
            System.setProperty("recipes.base", server.url)
        }
    }

    @Test
    fun switchingToHebrewPatchesTheProfileAndTheTabsReadHebrew() {
        signIn("david")
        tap("Me")
        scrollTap("Settings")
        // The language option carries its own Hebrew label.
        tap("עברית")
        // The profile's language reaches the whole app: this screen, then the tabs behind it.
        see("הגדרות")
        // The Back arrow's description is now in Hebrew too, so the change applied without a
        // restart.
        compose.onNodeWithContentDescription("חזרה").performClick()
        see("אני")
        // The choice also reaches the server's user row as ui_language "he".
        assertEquals("he", server.get("user", "u_david")!!["ui_language"]!!.jsonPrimitive.content)
    }

    @Test
    fun theExportedFileHoldsTheServersExport() {
        signIn("yoni")
        tap("Me")
        scrollTap("Settings")
        scrollTap("Export data")
        // A relative path that serves only as the Uri the content resolver maps to the in-memory
        // stream.
        val file = Uri.fromFile(File("yoni.json"))
        val out = ByteArrayOutputStream()
        // Writes to that Uri go into out, so the exported bytes can be parsed below.
        shadowOf(Graph.app.contentResolver).registerOutputStream(file, out)
        val activity = shadowOf(compose.activity)
        // Answers the app's pending file-picker request with the Uri; the app then writes the
        // export there.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, Intent().setData(file))
        see("Saved")
        // The export is a JSON object whose rows array must include the user's own row.
        val rows = Json.parseToJsonElement(out.toString()).jsonObject["rows"]!!.jsonArray.map { it.jsonObject }
        assertTrue(rows.any { it["entity"]!!.jsonPrimitive.content == "user" && it["id"]!!.jsonPrimitive.content == "u_yoni" })
    }

    @Test
    fun aShabbosCityAndANotificationKindSwitchedOffReachTheServer() {
        signIn("yoni")
        tap("Me")
        scrollTap("Settings")
        // Choosing the city stores a time zone and coordinates on the server's user row.
        scrollTap("Gateshead")
        compose.waitUntil(10_000) { server.get("user", "u_yoni")!!["tzid"]?.jsonPrimitive?.content == "Europe/London" }
        assertEquals("54.9527", server.get("user", "u_yoni")!!["latitude"]!!.jsonPrimitive.content)
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("Shared lists"))
        // The switch on the label's row
        val row = see("Shared lists").fetchSemanticsNode().boundsInRoot
        val switches = compose.onAllNodes(isToggleable())
        // Picks the toggleable whose vertical centre falls within the label row's bounds, since
        // the switch is matched by position, not by text.
        val sharedLists = switches[switches.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.center.y in row.top..row.bottom }]
        sharedLists.performClick()
        // The server keeps preferences under _prefs; switching off stores one list_shared entry
        // with a null from_user_id and enabled false, compared as exact JSON text.
        compose.waitUntil(10_000) { server.get("user", "u_yoni")!!["_prefs"]?.toString() == """[{"kind":"list_shared","from_user_id":null,"enabled":false}]""" }
        // The switch must also read Off after the server write, so the UI has not reverted.
        until { sharedLists.fetchSemanticsNode().config[SemanticsProperties.ToggleableState] == ToggleableState.Off }
    }

    @Test
    fun aNotificationOpensWhatItIsAboutAndAllAreMarkedRead() {
        // A list owned by another account, which both notifications point at.
        server.put("list", "l_week", buildJsonObject { put("owner_id", "u_david"); put("title", "Week shop"); put("sharing", "family") })
        // Two notifications with increasing created_at; _owner assigns them to the signed-in
        // account.
        for ((id, at) in listOf("n_old" to "2026-01-01T10:00:00Z", "n_new" to "2026-01-02T10:00:00Z")) {
            server.put("notification", id, buildJsonObject {
                put("kind", "list_shared"); put("actor_id", "u_david"); put("entity", "list"); put("entity_id", "l_week")
                put("title_en", "David: $id"); put("created_at", at); put("_owner", "u_miriam")
            })
        }
        signIn("miriam")
        tap("Me")
        scrollTap("Notifications")
        // Newest first.
        assertTrue(see("David: n_new").fetchSemanticsNode().boundsInRoot.top < see("David: n_old").fetchSemanticsNode().boundsInRoot.top)
        // Opening the screen marks every shown notification read on the server; the wait needs
        // both.
        compose.waitUntil(10_000) { listOf("n_old", "n_new").all { server.get("notification", it)!!["read_at"] != null } }
        tap("David: n_new")
        // Tapping a list_shared notification opens its list, titled Week shop.
        see("Week shop")
    }

    @Test
    fun signOutReturnsToTheSignInScreen() {
        signIn("miriam")
        tap("Me")
        scrollTap("Settings")
        scrollTap("Sign out")
        see("Who are you?")
    }

    @Test
    fun thePermissionsScreenShowsAMissingPermissionUntilItIsGranted() {
        val email = "noa@example.com"
        // Signs in through the repo rather than the UI, reading the code back from the server; the
        // app then shows the permissions screen.
        runBlocking {
            Graph.repo.requestCode("noa", email, "en")
            Graph.repo.verifyCode("noa", email, server.codeFor(email)!!)
        }
        see("Camera")
        // Counts the Allow buttons now, so the grant can be checked as exactly one fewer.
        val missing = count("Allow")
        // The first missing one is the camera: its request goes to the system.
        tap("Allow")
        assertTrue(Manifest.permission.CAMERA in shadowOf(compose.activity).lastRequestedPermission.requestedPermissions)
        shadowOf(Graph.app).grantPermissions(Manifest.permission.CAMERA)
        // Cycling the activity to STARTED and back to RESUMED makes it resume again; the screen is
        // expected to recheck the permissions then.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        compose.waitUntil(10_000) { count("Allow") == missing - 1 }
        tap("Continue")
        // Continue leaves the permissions screen for the library.
        see("Library")
    }

    /** Offers version 1.0.164 with [sha256] (null: the right one) and taps "Update now" on its page. */
    private fun offerApk(sha256: String?) {
        // Resets the shared updater state so an earlier test's outcome does not show.
        Updater.state.value = Updater.State.Idle
        val apk = "not really an apk".toByteArray()
        // The download URL is the server's full-size media path for the stored bytes.
        val url = "${server.url}/api/v1/media/${server.storeMedia("application/vnd.android.package-archive", apk)}/full"
        server.put("app", "apk", buildJsonObject {
            put("version_code", 264); put("version_name", "1.0.164"); put("notes", "Timers ring louder"); put("url", url)
            // Lowercase hex of the bytes' SHA-256, two digits per byte, 64 in all; a given value
            // replaces it, so "00" can never match.
            put("sha256", sha256 ?: MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) })
        })
        // Lets the app request package installs, so the update can go on to the installer.
        shadowOf(Graph.app.packageManager).setCanRequestPackageInstalls(true)
        signIn("yoni")
        tap("Me")
        scrollTap("Settings")
        scrollTap("App version")
        see("A new version is here")
        see("Timers ring louder")
        // The installed version appears inside a longer line.
        see("Yours: 1.0.163", substring = true)
        tap("Update now")
    }

    @Test
    fun aNewerVersionIsDownloadedAndHandedToTheInstaller() {
        offerApk(null)
        see("Opening the installer", substring = true)
        // Waits for a broadcast aimed at InstallResult, the sign that the download was handed to
        // the installer.
        compose.waitUntil(10_000) { shadowOf(Graph.app).broadcastIntents.any { it.component?.className == InstallResult::class.java.name } }
        // This host delivers the installer's answer to no receiver: InstallResult gets it as the system would send it.
        InstallResult().onReceive(Graph.app, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_STORAGE)
            .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "No room"))
        // The installer's status message follows the fixed prefix.
        see("The update didn't work: No room")
    }

    @Test
    fun aDownloadWithTheWrongChecksumIsNotInstalled() {
        offerApk("00")
        // The mismatch is reported from the downloaded bytes' checksum.
        see("The update didn't work: checksum mismatch")
        // No broadcast to InstallResult means the installer was never reached.
        assertTrue(shadowOf(Graph.app).broadcastIntents.none { it.component?.className == InstallResult::class.java.name })
    }
}
