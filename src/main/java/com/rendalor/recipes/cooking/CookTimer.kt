package com.rendalor.recipes.cooking

import android.os.SystemClock
import kotlinx.serialization.Serializable

/** Мульти-таймеры с именем — чтобы не путать «поджарка» с «варкой». */
@Serializable
data class CookTimer(
    val id: String,
    val label: String,
    val recipeTitle: String,
    val recipeId: String? = null,
    val totalMs: Long,
    val endsAt: Long,
    val pausedRemainingMs: Long? = null,
    val done: Boolean = false,
    val step: Int? = null,
    /** Сколько порций готовили. */
    val servings: Double? = null,
    val notify: Boolean = true,
    /** Конец отсчёта в elapsedRealtime — не зависит от смены системного времени. */
    val endsAtElapsed: Long? = null,
    /** Загрузка устройства, в которой стартовал таймер, — чтобы не сравнивать elapsedRealtime с новой загрузкой. */
    val boot: Int? = null,
) {
    /**
     * A paused value is returned as stored; only the running countdown is clamped at zero, so an
     * overdue timer gives 0.
     */
    fun remaining(now: Long = System.currentTimeMillis()): Long = pausedRemainingMs
        ?: (endsAtElapsed?.let { elapsedEnd ->
            // Если загрузка сменилась, elapsedRealtime старой загрузки сравнивать не с чем —
            // считаем по обычному времени.
            if (boot != null && boot == TimerClock.boot) {
                // In the same boot, `now` is ignored, so wall-clock changes don't shift the
                // remaining time.
                elapsedEnd - SystemClock.elapsedRealtime()
            } else {
                // A missing or different boot falls back to wall-clock time.
                endsAt - now
            }
        } ?: (endsAt - now)).coerceAtLeast(0)
}
