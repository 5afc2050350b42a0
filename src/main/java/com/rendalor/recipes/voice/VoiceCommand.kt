package com.rendalor.recipes.voice

/** A parsed hands-free command. Sealed so callers must handle all cases. */
sealed class VoiceCommand {
    data object Next : VoiceCommand()
    data object Back : VoiceCommand()
    data object Read : VoiceCommand()
    data object Ready : VoiceCommand()
    /**
     * rest is empty when only the wake word was heard.
     */
    data class Wake(val rest: String) : VoiceCommand()   // "chef, …" or "hey chef, …"; rest = command after the name
}
