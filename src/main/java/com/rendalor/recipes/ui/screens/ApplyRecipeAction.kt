/*
 * Works as a click handler that takes no arguments: invoke only launches a coroutine in scope and
 * returns right away. The coroutine posts the thread id and message index, then opens the recipe
 * id from the reply. Any thrown error, including a reply that is not a JsonObject, becomes an
 * "error" chat message in lang.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.errorText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

// Asks the server to apply a chat message to a recipe and opens the resulting recipe.
internal class ApplyRecipeAction(
    private val scope: CoroutineScope,
    private val repo: Repo,
    private val msg: ChatMsg,
    private val thread: MutableState<String>,
    private val nav: NavHostController,
    private val msgs: SnapshotStateList<ChatMsg>,
    private val lang: String,
) : Function0<Unit> {
    override fun invoke() {
  scope.launch {
      runCatching {
          repo.call(
              "POST",
              "/ai/chef/apply",
              "{\"thread_id\":\"${thread.value}\",\"message_index\":${msg.index}}",
          ) as JsonObject
      }.onSuccess { response ->
          str(response, "recipe_id")?.let { nav.navigate(Routes.recipe(it)) }
      }.onFailure { error ->
          msgs.add(
              ChatMsg(
                  "error",
                  errorText(error, lang),
              )
          )
      }
  }
    }
}
