package com.rendalor.recipes

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Test

class StartTest : AppTest() {
    private fun field() = compose.onAllNodes(hasSetTextAction()).onFirst()

    @Test
    fun signsInWithTheCodeTheServerMadeAndRefusesAWrongOne() {
        skipPermissionsPrompt()
        see("Who are you?")
        tap("David")
        see("name@example.com")
        field().performTextInput("David@Example.com")
        tap("Send code")
        see("Check your email")
        val code = server.codeFor("david@example.com")!!
        field().performTextInput(if (code == "000000") "111111" else "000000")
        see("Wrong or expired code")
        field().performTextReplacement(code)
        see("Library")
    }
}
