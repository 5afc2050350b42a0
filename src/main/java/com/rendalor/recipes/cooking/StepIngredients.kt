package com.rendalor.recipes.cooking

import com.rendalor.recipes.data.Line
import com.rendalor.recipes.data.Version

/**
 * Finds the ingredients a step actually uses, by matching the ingredient's *head item*
 * (its main noun: the first word for Hebrew, the last word for English) against the
 * words of the step text.
 *
 * Matching the head item (not the whole item string) keeps it precise. English plurals
 * and common Hebrew prefixes (ו/ב/ה...) are stemmed so singular and plural forms line up
 * and "בצל" matches "בבצל".
 */
object StepIngredients {

    private val stop = setOf(
        "של","או","עם","את","גם","טרי","טריים","טרייה","קצוץ","קצוצה","קצוצים","מגורד","מגורדת",
        "of","or","and","the","a","an","fresh","chopped","large","small","medium",
        "to","for","taste","optional"
    )

    /**
     * Niqqud is stripped before splitting so pointed and unpointed spellings give the same word.
     * Splitting on non-letters drops digits, and words under two letters are discarded.
     */
    private fun words(s: String): List<String> =
        s.lowercase()
            .replace(Regex("[\\u0591-\\u05C7]"), "") // strip niqqud
            .split(Regex("[^\\p{L}]+"))               // drop numbers + punctuation, keep Hebrew
            .filter { it.length >= 2 }

    private fun isHebrew(w: String) = w.any { it in 'א'..'ת' }

    /** Light stemming so singular/plural forms line up. */
    private fun stem(word: String): String {
        var w = word
        if (isHebrew(w)) {
            // The length guards keep short words whole, e.g. "בצלים" (5 letters) becomes "בצל",
            // but a 4-letter word ending in "ים" is left as is.
            if (w.length > 4 && (w.endsWith("ים") || w.endsWith("ות"))) w = w.dropLast(2)
            else if (w.length > 3 && (w.endsWith("ה") || w.endsWith("ת"))) w = w.dropLast(1)
        } else {
            // "cherries" becomes "cherry", "tomatoes" becomes "tomato", "peaches" becomes "peach"
            // and "eggs" becomes "egg". The "ss" check leaves words like "grass" intact.
            if (w.length > 4 && w.endsWith("ies")) w = w.dropLast(3) + "y"
            else if (w.length > 4 && (w.endsWith("oes") || w.endsWith("shes") || w.endsWith("ches"))) w = w.dropLast(2)
            else if (w.length > 3 && w.endsWith("s") && !w.endsWith("ss")) w = w.dropLast(1)
        }
        return w
    }

    // Common Hebrew prepositions/definite articles that glue onto the following word —
    // "לבצל" (to the onion) must still match an ingredient named "בצל".
    private const val PREFIXES = "והבכלמש"

    /** Stemmed forms for a word: the word itself plus, for Hebrew, stems after stripping
     *  up to three leading prefix letters ("לבצל" -> "לבצל", "בצל", "צל" -> stem). */
    private fun variants(word: String): List<String> {
        val out = mutableListOf(stem(word))
        if (isHebrew(word)) {
            var w = word
            repeat(3) {
                // Stripping stops before a word would drop below two letters. A real word that
                // starts with a prefix letter also yields shorter variants ("בצל" gives "צל"), and
                // the unstripped stem is always first.
                if (w.length > 2 && w[0] in PREFIXES) {
                    w = w.drop(1)
                    out.add(stem(w))
                }
            }
        }
        return out
    }

    private fun itemWords(l: Line): List<String> =
        words(l.item.ifBlank { l.text }).filter { it !in stop && it.toDoubleOrNull() == null }

    /** The ingredient's head item: the first word of the item (Hebrew leads) or the last
     *  (English keeps the noun last, modifiers first). */
    private fun head(ws: List<String>): String? =
        if (ws.isEmpty()) null else if (isHebrew(ws.first())) ws.first() else ws.last()

    /**
     * All ingredient lines that step [stepIndex] actually names (by head item), as
     * (groupIndex, lineIndex) pairs in recipe order.
     *
     * When one head matches several ingredients, those whose *whole* name appears in the
     * step are preferred, and among them the ones with the most name words. When no match
     * covers its whole name, nothing can be ruled out, so every match of that head is kept.
     */
    fun forStep(v: Version, stepIndex: Int): List<Pair<Int, Int>> {
        val step = v.steps.getOrNull(stepIndex) ?: return emptyList()
        // Only step words get prefix variants. The ingredient head below is only stemmed, so a
        // prefix inside the ingredient name itself is never stripped.
        val stepForms = words(step.text).flatMap { variants(it) }.toSet()

        // all = every word of the ingredient's name is present in the step.
        // n = how specific the match is (more name words = more specific).
        data class C(val gi: Int, val li: Int, val head: String,
                     val all: Boolean, val n: Int)
        val matches = mutableListOf<C>()
        v.groups.forEachIndexed { gi, g ->
            g.lines.forEachIndexed { li, l ->
                val ws = itemWords(l)
                // A line whose name is all stop words has no head and is never matched.
                val h = head(ws) ?: return@forEachIndexed
                if (stem(h) in stepForms) {
                    val all = ws.all { stem(it) in stepForms }
                    matches.add(C(gi, li, stem(h), all, ws.size))
                }
            }
        }

        val picked = mutableListOf<C>()
        for ((_, ms) in matches.groupBy { it.head }) {
            val full = ms.filter { it.all }
            // With "red onion" and "onion" both fully named by "add the red onion", only "red
            // onion" (n=2) is kept. With a step saying "onion", "green onion" is not fully named,
            // so only "onion" is kept.
            if (ms.size > 1 && full.isNotEmpty()) {
                // The step names this ingredient's full name (one or more ingredients) —
                // keep only the most specific of those.
                val most = full.maxOf { it.n }
                picked.addAll(full.filter { it.n == most })
            } else {
                // Either a single match, or no match covers its whole name —
                // keep them all so nothing is missed.
                picked.addAll(ms)
            }
        }

        // Grouping by head broke recipe order, so sort by group, then line.
        return picked.sortedWith(compareBy({ it.gi }, { it.li }))
            .map { it.gi to it.li }
    }

    /**
     * All ingredient lines whose head item matches a typed name, as
     * (groupIndex, lineIndex) pairs. Unlike [forStep] this does NOT disambiguate among
     * several same-head variants.
     */
    fun find(v: Version, name: String): List<Pair<Int, Int>> {
        // Any word of the typed name can match a head, so "red onion" finds every onion line.
        val forms = words(name).flatMap { variants(it) }.toSet()
        val out = mutableListOf<Pair<Int, Int>>()
        v.groups.forEachIndexed { gi, g ->
            g.lines.forEachIndexed { li, l ->
                val h = head(itemWords(l)) ?: return@forEachIndexed
                if (stem(h) in forms) out.add(gi to li)
            }
        }
        return out
    }
}
