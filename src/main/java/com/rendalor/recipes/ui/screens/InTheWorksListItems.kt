/*
 * Keeps three lazy-list item bodies for the in-the-works screen: an empty-state message shown when
 * there are no drafts, and two section headers. Each is typed as a LazyItemScope extension, so it
 * fits as the content of a lazy list item.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.ui.common.EmptyState
import com.rendalor.recipes.ui.common.SectionHeader
import com.rendalor.recipes.ui.common.t

/**
 * Each text passes t both a Hebrew and an English variant.
 */
object InTheWorksListItems {
  // Cached composable lambdas, created once instead of on every recomposition.
  internal val noDrafts: @Composable LazyItemScope.() -> Unit = { EmptyState(
      title = t("אין כאן כלום עדיין", "Nothing in the works yet"),
      body = t("כל מתכון חדש מתחיל כאן כטיוטה פרטית", "Every new recipe starts here as a private draft")) }
  internal val myDraftsHeader: @Composable LazyItemScope.() -> Unit = { SectionHeader(title = t("הטיוטות שלי", "My drafts")) }
  /**
   * The 16dp spacer is emitted in this item ahead of the header, so only this second header gets
   * extra space.
   */
  internal val askedForOpinionHeader: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(16.dp)); SectionHeader(title = t("ביקשו את דעתי", "Asked for my opinion")) }
}
