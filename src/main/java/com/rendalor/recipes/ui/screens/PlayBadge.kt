/*
 * Draws a round play badge: a 76dp circle of 40%-opaque black with a white play arrow centred in
 * it. The lambda is an AnimatedVisibilityScope extension, so it can only run inside content that
 * supplies that scope.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.ui.common.t

/**
 * The clip to CircleShape comes before background, so the black fill covers only the circle; in
 * the other order the whole square would be filled.
 */
object PlayBadge {
  // Cached composable lambdas, created once instead of on every recomposition.
  internal val content: @Composable AnimatedVisibilityScope.() -> Unit = {
      Box(
          Modifier.size(76.dp)
              .clip(CircleShape)
              .background(Color.Black.copy(alpha = 0.4f)),
          contentAlignment = Alignment.Center) {
            // The 44dp icon leaves (76 − 44) / 2 = 16dp of margin on each side, and the translated
            // "Play" string serves as its content description.
            Icon(
                Icons.Outlined.PlayArrow,
                t("ניגון", "Play"),
                Modifier.size(44.dp),
                tint = Color.White)
          }
    }
}
