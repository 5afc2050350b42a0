package com.rendalor.recipes.cooking

import android.content.Context
import android.os.SystemClock
import android.provider.Settings

/** Where "now" comes from: wall clock for display, monotonic for math that must survive
 *  the clock changing (DST, manual edits). */
object TimerClock {
    /** Milliseconds since boot, including deep sleep. Never jumps when someone edits the
     *  clock. Does NOT survive reboot — callers must check [boot] first and treat a
     *  mismatch as "phone restarted". */
    fun elapsed(): Long = SystemClock.elapsedRealtime()

    /** Resolved once by [init]; -1 if the setting is unreadable (restart detection
     *  then simply can't happen). */
    var boot = -1

    /**
     * Must run before any [endsIn] call, or timers are stamped with boot -1.
     */
    fun init(ctx: Context) {
        boot = try {
            // With no default, getInt throws when the setting is missing. The catch turns that, or
            // any other failure, into -1.
            Settings.Global.getInt(ctx.contentResolver, Settings.Global.BOOT_COUNT)
        } catch (_: Throwable) { -1 }
    }

    /** Anything that (re)starts a countdown stamps BOTH the wall-clock end and the
     *  monotonic end, together with the current boot count, so the wall-clock stamp
     *  is there as a fallback after a reboot. */
    fun endsIn(t: CookTimer, ms: Long): CookTimer = t.copy(
        endsAt = System.currentTimeMillis() + ms,
        endsAtElapsed = elapsed() + ms,
        boot = boot,
    )
}
