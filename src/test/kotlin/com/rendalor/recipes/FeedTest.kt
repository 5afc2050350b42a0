/*
 * Tests the feed, reels and stories on a 360 by 2000 dp screen, against posts written straight
 * into the server. post() builds a row with one media item and a creation time some hours back;
 * only stories get an expiry a day ahead. A @Before step empties the post table so each test sees
 * only its own posts. Each test acts through the UI, then waits up to ten seconds for the server
 * to hold the reaction, comment, view, reply or new post.
 */
package com.rendalor.recipes

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.rendalor.recipes.stubs.obj
import com.rendalor.recipes.stubs.objs
import com.rendalor.recipes.stubs.s
import com.rendalor.recipes.stubs.strs
import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The feed tab, the reels and the stories, through the app and the stand-in server. */
@Config(qualifiers = "w360dp-h2000dp")
class FeedTest : AppTest() {
    /**
     * The media id is "m_" plus the post id. ago counts hours before now, so a post with ago = 3
     * is two hours older than one with the default 1; kinds other than story store a null
     * expires_at.
     */
    private fun post(id: String, author: String, kind: String, caption: String, media: String, ago: Long = 1) =
        server.put("post", id, obj(
            "author_id" to author, "kind" to kind, "caption" to caption,
            "media" to listOf(obj("id" to "m_$id", "kind" to media)),
            "created_at" to Instant.now().minus(ago, ChronoUnit.HOURS).toString(),
            "expires_at" to if (kind == "story") Instant.now().plus(1, ChronoUnit.DAYS).toString() else null,
        ))

    /** Each test sees only the posts it writes. */
    @Before
    fun noPosts() {
        // The safe call does nothing when the server has no post table yet.
        server.rows["post"]?.clear()
    }

    /**
     * The first text input on screen, whichever screen or sheet is open.
     */
    private fun field() = compose.onAllNodes(hasSetTextAction()).onFirst()

    /**
     * Server writes follow the taps asynchronously, so checks poll for up to ten seconds.
     */
    private fun serverSees(what: () -> Boolean) = compose.waitUntil(10_000, what)

    @Test
    fun aPostShowsInTheFeedAndItsReactionAndCommentReachTheServer() {
        post("p_bread", "u_david", "made_it", "Bread from Grandma's card", "image")
        signIn()
        tap("Feed")
        see("Bread from Grandma's card")
        // The feed goes round its one post; the first round's buttons are used.
        compose.onAllNodesWithContentDescription("Love")[0].performClick()
        // Looks for a love reaction from the signed-in account among the post's reactions.
        serverSees { server.get("post", "p_bread")!!.objs("reactions").any { it.s("user_id") == "u_miriam" && it.s("reaction") == "love" } }
        compose.onAllNodesWithContentDescription("Comments")[0].performClick()
        see("Write a comment…")
        field().performTextInput("It looks just like hers")
        tap("Send")
        serverSees { server.get("post", "p_bread")!!.objs("comments").any { it.s("text") == "It looks just like hers" } }
    }

    @Test
    fun aReelOpensOnTheChosenPost() {
        post("r_new", "u_noa", "reel", "Newest reel", "video")
        post("r_old", "u_yoni", "reel", "Older reel", "video", ago = 3)
        signIn()
        tap("Feed")
        see("Older reel")
        // The newest video plays; the other one shows its play sign, and a tap on it opens the reels.
        compose.onAllNodesWithContentDescription("Play")[0].performClick()
        // A single tap counts once the double-tap wait is over.
        compose.mainClock.advanceTimeBy(500)
        // The reels viewer shows a Back arrow; waiting for one marks that it has opened.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Back").fetchSemanticsNodes().isNotEmpty() }
        see("Older reel").assertIsDisplayed()
        // The reels open on the tapped older reel, with the newest one not shown.
        compose.onAllNodesWithText("Newest reel").assertCountEquals(0)
    }

    @Test
    fun aStoryOpensItsAuthorsStoriesAndTakesAReply() {
        post("s_challah", "u_david", "story", "Challah out of the oven", "video")
        signIn()
        tap("Feed")
        // Tapping the author's name opens that author's stories.
        tap("David")
        see("Challah out of the oven")
        // Viewing the story adds the signed-in account to its viewers on the server.
        serverSees { "u_miriam" in server.get("post", "s_challah")!!.strs("viewers") }
        see("Reply to David")
        field().performTextInput("Save me a slice")
        tap("Send")
        // A story reply is stored as a question row from the viewer to the author, with the reply
        // among its messages.
        serverSees {
            rows("question").any { q ->
                q.s("asker_id") == "u_miriam" && q.s("to_user_id") == "u_david" && q.objs("messages").any { it.s("text") == "Save me a slice" }
            }
        }
    }

    @Test
    fun aPhotoTakenWhileTheAppWasRecreatedStillReachesThePost() {
        // Granted beforehand, so the tap on Camera starts an activity for result whose request
        // code is read next.
        shadowOf(Graph.app).grantPermissions(Manifest.permission.CAMERA)
        signIn()
        tap("Feed")
        tap("Share")
        tap("Camera")
        val code = shadowOf(compose.activity).nextStartedActivityForResult.requestCode
        // The activity is recreated while the camera result is pending; the saved request code is
        // used to deliver it to the new instance.
        compose.activityRule.scenario.recreate()
        // Delivers RESULT_OK with an empty Intent to the recreated activity's result registry
        // under the saved code.
        compose.runOnUiThread { compose.activity.activityResultRegistry.dispatchResult(code, Activity.RESULT_OK, Intent()) }
        // The ✕ appearing is what the test takes as the photo having reached the composer.
        see("✕")
    }

    @Test
    fun aPhotoPostIsComposedItsFileUploadedAndThePostCreated() {
        // 64 bytes valued 0 to 63, so the upload can be recognised on the server by its size.
        val photo = File(Graph.app.cacheDir, "soup.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        signIn()
        tap("Feed")
        tap("Share")
        tap("Gallery")
        val shadow = shadowOf(compose.activity)
        // Answers the gallery pick with the file's Uri as the result data.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Index 1: the second text input on the composer, taken as the caption.
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("Soup for the week")
        tap("Post")
        serverSees {
            rows("post").any { p ->
                p.s("caption") == "Soup for the week" && p.s("kind") == "made_it" && p.objs("media").any { server.media[it.s("id")]?.second?.size == 64 }
            }
        }
    }
}
