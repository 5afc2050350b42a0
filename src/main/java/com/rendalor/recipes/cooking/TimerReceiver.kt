package com.rendalor.recipes.cooking

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.rendalor.recipes.Graph
import com.rendalor.recipes.notify.Notifier

/** Fires when a timer's alarm is due: mark it done and notify. */
class TimerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getStringExtra("id") ?: return
        val store = Graph.timers
        // The timer may have been deleted after its alarm was scheduled. In that case nothing
        // happens.
        val t = store.all.value.firstOrNull { it.id == id } ?: return
        // A paused timer is parked; don't fire it.
        if (t.pausedRemainingMs != null) return
        store.markDone(id)
        // [t] is the snapshot taken before markDone, so the notification sees the timer as it was
        // when it fired.
        if (t.notify) Notifier.timerDone(context, t)
    }
}
