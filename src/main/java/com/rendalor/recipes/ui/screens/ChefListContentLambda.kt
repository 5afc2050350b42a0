/*
 * Wraps the chef chat list's content builder as a function object over LazyListScope: it holds
 * every value chefListContent needs and, when invoked, passes them on with the given scope as the
 * last argument. The message list and the busy, text and thread states are passed as the same
 * objects, so changes made through them reach their holder.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavHostController
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.theme.Palette
import kotlinx.coroutines.CoroutineScope

class ChefListContentLambda(
    val msgs: SnapshotStateList<ChatMsg>,
    val palette: Palette,
    val suggestions: List<String>,
    val scope: CoroutineScope,
    val repo: Repo,
    val recipeId: String,
    val lang: String,
    val listState: LazyListState,
    val busy: MutableState<Boolean>,
    val text: MutableState<String>,
    val thread: MutableState<String>,
    val nav: NavHostController,
) : Function1<LazyListScope, Unit> {
    override fun invoke(p1: LazyListScope) {
  chefListContent(
      msgs,
      palette,
      suggestions,
      scope,
      repo,
      recipeId,
      lang,
      listState,
      busy,
      text,
      thread,
      nav,
      p1,
  )
    }
}
