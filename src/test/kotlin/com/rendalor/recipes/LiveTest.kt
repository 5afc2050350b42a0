/*
 * Tests live cooking rooms with the screens' coroutines on the main dispatcher and a 1600 dp tall
 * screen. The helpers grant camera and microphone before signing in, go live from the Create
 * sheet, or have another account create a live and call the signed-in one, raising
 * Graph.incomingCall by hand rather than through a poll. offline() points the app's base URL at a
 * free local port for the length of a block. The tests cover hosting, chat from the UI and from
 * the server, an action that fails offline, rejoining a call, ending a live and declining a call.
 */
package com.rendalor.recipes

import android.Manifest
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.str
import com.rendalor.recipes.media.LiveCall
import com.rendalor.recipes.stubs.objs
import com.rendalor.recipes.stubs.s
import java.net.ServerSocket
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import kotlinx.coroutines.Dispatchers
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "h1600dp")
class LiveTest : AppTest(Dispatchers.Main) {
    private fun signInWithCallPermissions() {
        // Granted before sign-in, so the room can open without a permission request.
        shadowOf(Graph.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        signIn()
    }

    private fun describedAs(text: String) = compose.onNodeWithContentDescription(text).performClick()

    /** Runs [block] with the server out of the app's reach, as with no network. */
    private fun offline(block: () -> Unit) {
        val online = System.getProperty("recipes.base")
        // ServerSocket(0) takes a free port and closes it at once, so nothing listens there and
        // every request fails to connect.
        System.setProperty("recipes.base", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
        // The finally puts the real base URL back even when the block fails.
        try { block() } finally { System.setProperty("recipes.base", online) }
    }

    /** Goes live now from the create sheet and waits for the room; gives the live's id. */
    private fun goLive(title: String): String {
        describedAs("Create")
        tap("Go live")
        see("Choose a recipe")
        compose.onNode(hasSetTextAction()).performTextInput(title)
        // More than one node reads Go live here; the last of them is clicked to confirm.
        compose.onAllNodesWithText("Go live").onLast().performClick()
        // A count of 1 means only the host is in the room.
        see("LIVE · 1")
        // Takes the id from Graph.repo; single() fails if no live or more than one live has this
        // title.
        return Graph.repo.lives.value.single { it.title == title }.id
    }

    /** David goes live now, cooking [recipe] if given, and rings Miriam; gives the live's id and David's access token. */
    private fun davidCallsMiriam(recipe: String? = null): Pair<String, String> {
        val (david, _) = server.signIn("david", "david@example.com")
        val id = server.call(david, "POST", "/live", """{"title":"Challah together","recipe_id":${Repo.q(recipe)}}""")["live"]!!.jsonObject.str("id")!!
        server.call(david, "POST", "/live/$id/call", """{"user_ids":["u_miriam"]}""")
        // Raises the incoming call by hand, with the same live id the server call used.
        Graph.incomingCall.value = mapOf("live_id" to id, "caller_id" to "u_david", "caller_name" to "David", "title" to "Challah together")
        return id to david
    }

    @Test
    fun goingLiveCreatesTheLiveOnTheServerAndOpensItsRoomAsHost() {
        signInWithCallPermissions()
        val id = goLive("Friday challah")
        val live = server.get("live", id)!!
        // The server has the signed-in account as host and the live in state "live".
        assertEquals("u_miriam" to "live", live.s("host_id") to live.s("state"))
        see("End")
        see("Miriam")
    }

    @Test
    fun chatMessageSentInTheRoomComesBackFromTheServerAndOneFromTheSocketShows() {
        signInWithCallPermissions()
        val (id, david) = davidCallsMiriam()
        describedAs("Join")
        // The count rises to 2 once the joined account is in the room with the host.
        see("LIVE · 2")
        // Posted by the caller through the API; it must show in the room without anything typed in
        // the app.
        server.call(david, "POST", "/live/$id/messages", """{"text":"Knead for ten minutes"}""")
        see("Knead for ten minutes")
        see("1")
        describedAs("Chat")
        compose.onNode(hasSetTextAction()).performTextInput("Mine is rising")
        describedAs("Send")
        see("Mine is rising")
    }

    @Test
    fun aReadyTappedWhileOfflineSaysWhy() {
        // Set before sign-in; with it the room is expected to show the recipe's step.
        uiPrefs(Graph.app).edit().putBoolean("live_recipe_open", true).apply()
        signInWithCallPermissions()
        val (david, _) = server.signIn("david", "david@example.com")
        val recipe = server.call(david, "POST", "/recipes", """{"draft":{"title":"Challah","language":"en","kosher_type":"pareve","groups":[{"lines":[{"text":"500 g flour"}]}],"steps":[{"text":"Knead the dough."}]}}""")["recipe"]!!.jsonObject.str("id")!!
        server.call(david, "POST", "/recipes/$recipe/publish")
        davidCallsMiriam(recipe)
        describedAs("Join")
        see("Knead the dough.")
        // Only the Ready tap happens offline; the room and the recipe are already loaded.
        offline {
            tap("Ready")
            see("No connection")
        }
    }

    @Test
    fun aCallLeftAndJoinedAgainConnectsAgain() {
        signInWithCallPermissions()
        val (id, _) = davidCallsMiriam()
        // Uses LiveCall directly, with no screen, to follow its state through a leave and a second
        // join of the same id.
        val call = LiveCall(Graph.app)
        call.join(id)
        until { call.state.value == LiveCall.State.Connected }
        call.leave()
        call.join(id)
        // The second join of the same id must reach Connected again.
        until { call.state.value == LiveCall.State.Connected }
    }

    @Test
    fun hostEndsTheLiveAndTheRoomShowsItEnded() {
        signInWithCallPermissions()
        val id = goLive("Soup night")
        tap("End")
        see("The live has ended")
        // End also sets the server's live to "ended".
        assertEquals("ended", server.get("live", id)!!.s("state"))
    }

    @Test
    fun incomingCallShowsTheBannerAndDeclineQueuesTheDecline() {
        signIn()
        val (id, _) = davidCallsMiriam()
        see("is calling you to a live · Challah together")
        describedAs("Not now")
        // waitForIdle inside the loop lets queued UI work run before each server check; the
        // decline must be the live's only call, in state "declined".
        compose.waitUntil(10_000) { compose.waitForIdle(); server.get("live", id)!!.objs("calls").single().s("state") == "declined" }
        // Declining also clears the raised call.
        assertEquals(null, Graph.incomingCall.value)
    }
}
