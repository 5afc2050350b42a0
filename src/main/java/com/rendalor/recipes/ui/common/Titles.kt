package com.rendalor.recipes.ui.common

import com.rendalor.recipes.data.Version

/** The title in the UI language: the alternate title when the recipe is written in the other one. */
fun titleFor(v: Version, lang: String): String =
    if (lang == v.language) v.title else v.title_alt?.takeIf { it.isNotBlank() } ?: v.title

@JvmName("titleOf")
fun Version.titleFor(lang: String): String = titleFor(this, lang)

/** The title in the other language, or null when there is none beside [titleFor]. */
fun Version.subtitleFor(lang: String): String? {
    val shown = titleFor(lang)
    return listOfNotNull(title, title_alt).firstOrNull { it.isNotBlank() && it != shown }
}
