/*
 * Binds one notification and the nav controller into a no-argument click handler that calls
 * openNotification.
 */
package com.rendalor.recipes.ui.screens

import androidx.navigation.NavHostController
import com.rendalor.recipes.data.AppNotification

internal class OpenNotification(
    private val notification: AppNotification,
    private val nav: NavHostController
) : () -> Unit {
  override fun invoke() {
    openNotification(notification, nav)
  }
}
