package com.rendalor.recipes

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.rendalor.recipes.data.str
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Test

class MessagesTest : AppTest() {
    @Test
    fun aMessageSentInAChatReachesTheServerShowsInTheThreadAndPreviewsInItsRow() {
        signIn()
        tap("Me")
        tap("Messages")
        tap("David")
        compose.onNode(hasSetTextAction()).performTextInput("Is the soup pareve?")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.waitUntil(10_000) {
            server.all("question").values.any { q ->
                q.str("to_user_id") == "u_david" && q["messages"]!!.jsonArray.any { it.jsonObject.str("text") == "Is the soup pareve?" }
            }
        }
        see("Is the soup pareve?")
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Attach a recipe").fetchSemanticsNodes().isEmpty() }
        see("Is the soup pareve?")
    }
}
