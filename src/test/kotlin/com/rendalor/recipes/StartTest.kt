/*
 * Drives sign-in and intent handling through the Compose UI of the activity that AppTest runs,
 * with `server` as the backend. The first test reads the one-time code from the server. It types a
 * code that cannot match, then replaces it with the real one. The other two tests sign in first
 * and then hand an intent to the activity that is already running. Each test checks the screen
 * text that should follow.
 */
package com.rendalor.recipes

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.platform.app.InstrumentationRegistry
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Test

class StartTest : AppTest() {
    /**
     * Takes the first node that accepts text input. Each step types into whichever text field the
     * current screen shows first.
     */
    private fun field() = compose.onAllNodes(hasSetTextAction()).onFirst()

    @Test
    fun signsInWithTheCodeTheServerMadeAndRefusesAWrongOne() {
        skipPermissionsPrompt()
        see("Who are you?")
        tap("David")
        see("name@example.com")
        // The address is typed in mixed case, but the code is looked up under the lower-cased
        // address. The test therefore relies on the address reaching the server lower-cased.
        field().performTextInput("David@Example.com")
        tap("Send code")
        see("Check your email")
        val code = server.codeFor("david@example.com")!!
        // Picks a code that must differ from the real one: if the server made "000000", "111111"
        // is typed, otherwise "000000".
        field().performTextInput(if (code == "000000") "111111" else "000000")
        see("Wrong or expired code")
        // Replacement clears the wrong code first, so the real code is not appended to it.
        field().performTextReplacement(code)
        see("Library")
    }

    /** Hands [intent] to the running activity, as Android does for a single-top activity. */
    private fun deliver(intent: Intent) = compose.runOnUiThread {
        // `callActivityOnNewIntent` is called inside `runOnUiThread`, so the intent arrives on the
        // UI thread.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, intent)
    }

    @Test
    fun aNotificationsRecipeLinkOpensTheRecipe() {
        // The published recipe is stored on the server before sign-in, so the signed-in app can
        // load it when the link opens.
        server.put("recipe", "r_soup", Json.parseToJsonElement("""{"owner_id":"u_david","published":{"id":"v_soup",
            "recipe_id":"r_soup","title":"Barley soup","state":"published"}}""").jsonObject)
        signIn()
        deliver(Intent().putExtra("kind", "recipe").putExtra("id", "r_soup"))
        see("Barley soup")
    }

    @Test
    fun sharedTextWithALinkOpensTheImporterWithTheLink() {
        signIn()
        // The link sits after other words in the shared text. The importer is expected to show
        // just the URL.
        deliver(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Grandma's soup https://example.com/soup"))
        see("https://example.com/soup")
    }
}
