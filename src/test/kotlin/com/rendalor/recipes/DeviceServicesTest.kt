/*
 * Exercises the app's device-facing services through Robolectric shadows and the test server: a
 * cooking timer that rings through AlarmManager and posts a notification, media upload, error and
 * crash reports sent to the client log, and the poll that raises an incoming call. Each test
 * drives the service directly rather than through the screens, then reads the result back from
 * Graph's state, the system shadows or the server.
 */
package com.rendalor.recipes

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Looper
import com.rendalor.recipes.cooking.TimerReceiver
import com.rendalor.recipes.data.mediaUrl
import com.rendalor.recipes.data.str
import com.rendalor.recipes.media.Media
import com.rendalor.recipes.notify.Notifier
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DeviceServicesTest : AppTest() {
    /**
     * A getter, so each use reads whatever application Graph holds at that moment.
     */
    private val app get() = Graph.app

    @Test
    fun timerFiresIsMarkedDoneAndNotifiesWhileACancelledOneDoesNot() {
        signIn()
        Graph.timers.start("Rice", 60, "Pilaf", null, 2, null, true)
        Graph.timers.start("Eggs", 90, "Pilaf", null, 3, null, true)
        val (rice, eggs) = Graph.timers.all.value
        // After the cancel only the rice timer's alarm should remain, so the single() below fails
        // if the cancelled timer left a TimerReceiver alarm behind.
        Graph.timers.cancel(eggs.id)

        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.component?.className == TimerReceiver::class.java.name }
        alarms.fireAlarm(alarm)
        // fireAlarm only sends the broadcast; idling the main looper runs the receiver's queued
        // work before the assertions.
        shadowOf(Looper.getMainLooper()).idle()

        // The cancelled timer is gone from the list and the one that fired is marked done.
        assertEquals(listOf(rice.id to true), Graph.timers.all.value.map { it.id to it.done })
        val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // "android.title" is the notification title extra; exactly one notification, for the timer
        // that fired.
        assertEquals(listOf("Rice"), posted.map { it.extras.getString("android.title") })
    }

    @Test
    fun uploadGivesTheIdTheServerStoredTheBytesUnder() {
        signIn()
        val file = File(app.cacheDir, "dish.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val id = runBlocking { Media.upload(app, Uri.fromFile(file)) }
        // Fetches the bytes back through the app's own HTTP client at the returned id's media URL,
        // so the check covers what the server stored, not the local file.
        val stored = Graph.api.http.newCall(Request.Builder().url(mediaUrl(id)).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), stored)
    }

    @Test
    fun aCaughtErrorAndTheLastLaunchsCrashReachTheClientLogAlsoWhenSignedOut() {
        // Reported before any sign-in; it must still reach the log once the session exists.
        Report.error("sign-in", IllegalStateException("no code"))
        signIn()
        Report.error("upload", IllegalStateException("disk full"))
        // A crash file as an earlier run would leave it; install should send its first line as a
        // crash entry and delete the file.
        val crash = File(app.filesDir, "last_crash.txt").apply { writeText("java.lang.NullPointerException: no pan\n\tat Cook.fry") }
        Report.install(app) // as the next launch does
        val sent = listOf("error" to "IllegalStateException: no code", "error" to "IllegalStateException: disk full", "crash" to "java.lang.NullPointerException: no pan")
        // Reads the server's logs under its lock; passes once all three entries have arrived, in
        // any order, and the crash file is gone.
        compose.waitUntil(10_000) { synchronized(server) { server.clientLogs.map { it.str("kind") to it.str("message") } }.containsAll(sent) && !crash.exists() }
    }

    @Test
    fun polledCallRaisesTheIncomingCall() {
        signIn()
        val (david, _) = server.signIn("david", "david@example.com")
        // Another account starts a live and rings the signed-in account.
        val live = server.call(david, "POST", "/live", """{"title":"Challah together"}""")["live"] as kotlinx.serialization.json.JsonObject
        server.call(david, "POST", "/live/${live.str("id")}/call", """{"user_ids":["u_miriam"]}""")
        // One poll round has to pick up the pending call.
        runBlocking { Notifier.poll(app) }
        assertEquals(live.str("id"), Graph.incomingCall.value?.get("live_id"))
        see("David")
        // Clears the raised call so it is not left set after the test.
        Graph.incomingCall.value = null
    }
}
