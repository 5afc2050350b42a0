package com.rendalor.recipes.voice

/** Small-vocabulary parser for hands-free commands, tolerant of some mishearing. */
object VoiceCommands {
    /**
     * Entries are compared after norm, so they must be lowercase with no punctuation except
     * apostrophes.
     */
    private val next = setOf(
        "הבא", "הבאה", "שלב הבא", "תתקדם", "תתקדמי", "קדימה", "סיימתי", "סיימנו", "גמרתי", "יאללה הלאה", "הלאה",
        "next", "next step", "done", "finished", "forward", "go on",
    )
    private val back = setOf(
        "הקודם", "הקודמת", "שלב קודם", "אחורה", "תחזור אחורה", "תחזרי אחורה", "back", "go back", "previous",
    )
    private val read = setOf(
        "תקריא", "תקריאי", "תקרא", "תקראי", "שוב", "עוד פעם", "תחזור", "תחזרי", "מה עכשיו",
        "read", "read it", "repeat", "again", "what now",
    )
    private val ready = setOf(
        "מוכנה", "מוכן", "אני מוכנה", "אני מוכן", "ready", "i'm ready", "im ready",
    )

    // Wake words: the Hebrew "שף" plus English "chef" and common mis-hearings
    // ("jeff", "chief", "shef/shaf"). "hey/hi/a/ok chef" also count, as does a lone "chef".
    private val wake = Regex(
        "(הי+י? ?שף|היי ?שאף|הי ?שף|שף|\\b(hey|hi|hay|hai|a|ok|okay)[ ,]*(chef|shef|sheff|shaf|chief|jeff|shep)\\b|\\bchef\\b)",
    )
    /**
     * parse alone would read "chef stop" as Wake("stop"), so stop is tested separately by isStop.
     */
    private val stop = Regex(
        "(סטופ ?שף|שף סטופ|שף תפסיק|שף לישון|לך לישון שף|לך לישון|\\bstop[ ,]*(chef|shef|sheff|jeff|chief|listening)\\b|\\bgo to sleep\\b|\\bchef[ ,]*stop\\b)",
    )

    /** True when the utterance carries a "stop/go to sleep"-style command. */
    fun isStop(heard: String): Boolean = stop.containsMatchIn(norm(heard))

    private fun norm(s: String) =
        s.lowercase().replace(Regex("[^\\p{L}\\p{N}' ]"), " ").replace(Regex("\\s+"), " ").trim()

    /** Parse an utterance into a command, or null if it's not one. */
    fun parse(heard: String): VoiceCommand? {
        val t = norm(heard)
        // Empty or punctuation-only input gives null.
        if (t.isEmpty()) return null
        // Wake word: a hands-free command, possibly with the rest of the request after it.
        wake.find(t)?.let { return VoiceCommand.Wake(t.substring(it.range.last + 1).trim()) }
        // Short utterances only (a bare word or two) unless explicitly a wake command, so full
        // questions ("can I replace the flour with oatmeal") do NOT get eaten as commands.
        val words = t.split(' ')
        if (words.size > 3) return null
        // Order matters: "תחזור אחורה" contains read's "תחזור" but must resolve to Back first.
        return when {
            back.parseHit(t, words) -> VoiceCommand.Back
            next.parseHit(t, words) -> VoiceCommand.Next
            ready.parseHit(t, words) -> VoiceCommand.Ready
            read.parseHit(t, words) -> VoiceCommand.Read
            else -> null
        }
    }

    /**
     * A command phrase matches if the whole utterance equals it, or it is a word in an
     * utterance of at most two words.
     */
    private fun Set<String>.parseHit(whole: String, words: List<String>) =
        whole in this || (words.any { it in this } && words.size <= 2)
}
