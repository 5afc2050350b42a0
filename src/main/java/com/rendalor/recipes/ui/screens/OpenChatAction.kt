/*
 * Click callback that navigates to the chat route built from the captured user's id.
 */
package com.rendalor.recipes.ui.screens

import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.User

class OpenChatAction(
    val nav: NavHostController,
    val u: User,
) : () -> Unit {

    override fun invoke() {
        nav.navigate(Routes.chat(u.id))
    }
}
