package com.rendalor.recipes

import android.net.Uri
import com.rendalor.recipes.cooking.CookingSession
import com.rendalor.recipes.cooking.Timers
import com.rendalor.recipes.data.Api
import com.rendalor.recipes.data.AppDb
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.TokenStore
import com.rendalor.recipes.data.VersionIn
import com.rendalor.recipes.ui.screens.Translation
import kotlinx.coroutines.flow.MutableStateFlow

/** Простой ручной граф зависимостей (без DI-фреймворка). */
object Graph {
    /**
     * Each lateinit field must be assigned before its first read; reading one earlier throws
     * UninitializedPropertyAccessException. Graph is a process-wide object, so these references
     * outlive any single activity.
     */
    lateinit var app: RecipesApp
    lateinit var tokens: TokenStore
    lateinit var api: Api
    lateinit var db: AppDb
    lateinit var repo: Repo
    lateinit var cooking: CookingSession
    /**
     * Writing an equal value to a MutableStateFlow below does not notify collectors again.
     */
    lateinit var timers: Timers

    /** Находится ли приложение на переднем плане. */
    var inForeground: Boolean = false

    /** Входящий вызов, ещё не обработанный UI; null — нет. */
    val incomingCall: MutableStateFlow<Map<String, String>?> = MutableStateFlow(null)

    /** Источник (URL) для рецепта, ожидающего открытия в редакторе. */
    var pendingSourceUrl: String? = null

    /** Текст, переданный в приложение через «Поделиться»; null — нет. */
    val sharedText: MutableStateFlow<String?> = MutableStateFlow(null)

    /** Файл, переданный в приложение через «Поделиться»: pair (uri, строка); null — нет. */
    val sharedFile: MutableStateFlow<Pair<Uri, String>?> = MutableStateFlow(null)

    /** Черновик версии, ожидающий открытия в редакторе; null — нет. */
    var pendingDraft: VersionIn? = null

    /** Неуверенные фрагменты [pendingDraft]. */
    var pendingUncertain: List<String> = emptyList()

    /** Вид источника [pendingDraft]; по умолчанию "manual". */
    var pendingSourceKind: String = "manual"

    /** Показанный сейчас перевод вместе с его ключом; null — нет. */
    var shownTranslation: Pair<String, Translation>? = null

    /** Исходные строки, относящиеся к [pendingDraft]. */
    var pendingOriginals: List<String> = emptyList()
}
