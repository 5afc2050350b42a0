/*
 * Turns package installer status broadcasts into a user confirmation prompt or an update of the
 * shared Updater state.
 */
package com.rendalor.recipes.ui.screens

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller

/** Receives the package installer's status broadcast. */
class InstallResult : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1)
        // If the prompt intent is absent, the broadcast is dropped and the state stays unchanged.
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // The install needs user confirmation — launch the prompt the installer handed us.
            val prompt = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
            // The flag is needed because a receiver's context is not an activity.
            context.startActivity(prompt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } else if (status == PackageInstaller.STATUS_SUCCESS) {
            Updater.state.value = Updater.State.Idle
        } else {
            val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
            // A missing message falls back to fixed text, so Failed always carries one.
            Updater.state.value = Updater.State.Failed(message ?: "install failed")
        }
    }
}
