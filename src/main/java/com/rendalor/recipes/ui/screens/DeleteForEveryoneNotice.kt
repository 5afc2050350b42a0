package com.rendalor.recipes.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Type

// Cached composable lambdas, created once instead of on every recomposition.
object DeleteForEveryoneNotice {
  /**
   * Holds only styled text and no state or actions, so one shared instance serves every
   * recomposition.
   */
  internal val text: @Composable () -> Unit = { Text(t("הוא יימחק אצל כולן. אי אפשר לבטל.", "It will be removed for everyone. This can't be undone."), style = Type.body) }
}
