/*
 * Wraps the screen's values so that a caller holding only a voice command can still run
 * onVoiceCommand with the version, state, repo and id that were fixed when the listener was built.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.State
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.Version
import com.rendalor.recipes.voice.Speaker
import com.rendalor.recipes.voice.VoiceCommand
import kotlinx.coroutines.CoroutineScope

/** Hands each recognised voice command, with the captured live-screen state, to [onVoiceCommand]. */
class VoiceCommandListener(
    val version: Version,
    val enabled: Boolean,
    val scope: CoroutineScope,
    val speaker: Speaker,
    val speech: String,
    val state: State<*>,
    val repo: Repo,
    val id: String,
) : (VoiceCommand) -> Any? {

    override fun invoke(command: VoiceCommand): Any? {
        // The arguments go in declaration order with the command last, and the result comes back
        // unchanged.
        return onVoiceCommand(version, enabled, scope, speaker, speech, state, repo, id, command)
    }
}
