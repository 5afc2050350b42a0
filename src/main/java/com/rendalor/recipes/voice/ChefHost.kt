package com.rendalor.recipes.voice

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Routes
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.uiPrefs
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive

/**
 * The chef's life above every screen: Off, Asleep or Awake. Asleep on the cooking screen, when she
 * chose "hey chef", it listens for the wake word; awake it holds one live session whose system text
 * is the open recipe and whose tools move the cooking screen. "Stop chef" or the session's end puts
 * it to sleep. While it is off, the cooking screen shows the control that turns it on.
 */
@Composable
fun ChefHost(nav: NavHostController, modifier: Modifier) {
    val ctx = LocalContext.current
    val mode by Chef.mode.collectAsState()
    val cooking by Chef.cooking.collectAsState()
    val session by Chef.session.collectAsState()

    DisposableEffect(Unit) {
        Chef.wakeRequest = { first, greet -> open(ctx, nav, first, greet) }
        Chef.sleepRequest = {
            Chef._session.value?.let { Chef._session.value = null; it.stop() }
            Chef._mode.value = Chef.Mode.Asleep
        }
        Chef.available = true
        Chef._lastError.value = null
        Chef._mode.value = if (ctx.uiPrefs().getBoolean("chef_always", false)) Chef.Mode.Asleep else Chef.Mode.Off
        onDispose {
            Chef._session.value?.let { Chef._session.value = null; it.stop() }
            Chef.wakeRequest = null; Chef.sleepRequest = null; Chef.available = false
        }
    }

    // The wake word is listened for only while asleep on the cooking screen.
    val listen = mode == Chef.Mode.Asleep && cooking != null && Chef.wakeWordOn(ctx)
    LaunchedEffect(listen) {
        if (!listen) return@LaunchedEffect
        val wake = WakeListener { rest -> Chef.wake(rest) }
        wake.start()
        try {
            wake.listening.collect { Chef._wakeListening.value = it }
        } finally {
            wake.stop(); Chef._wakeListening.value = false
        }
    }

    LaunchedEffect(session) {
        session?.heard?.collect { if (VoiceCommands.isStop(it)) Chef.sleep() }
    }

    if (mode == Chef.Mode.Off && cooking != null) {
        val p = LocalPalette.current
        Row(
            modifier.navigationBarsPadding().padding(start = 12.dp, bottom = 72.dp)
                .clip(RoundedCornerShape(16.dp)).background(p.paperDeep).padding(horizontal = 14.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(t("השף הקולי", "The voice chef"), color = p.inkSoft, style = Type.label)
            TextAction(t("היי שף", "Hey chef")) { turnOn(ctx, true) }
            TextAction(t("רק בלחיצה", "Only by tap")) { turnOn(ctx, false) }
        }
    }
}

/** Turns the chef on for this and later cooking, listening for "hey chef" or only by tap, and wakes it. */
private fun turnOn(ctx: Context, wakeWord: Boolean) {
    ctx.uiPrefs().edit().putBoolean("chef_wake_word", wakeWord).putBoolean("chef_always", true).apply()
    Chef.wake()
}

/** Opens a live session that knows the open recipe; it sleeps again when the session ends by itself. */
private fun open(ctx: Context, nav: NavHostController, first: String, greet: Boolean) {
    Chef._session.value?.stop()
    val h = Chef.cooking.value
    val system = "You are a warm, brief kitchen helper talking with her while she cooks. Answer out loud in a " +
        "sentence or two, in the language she speaks. Use your tools to move her cooking screen, start timers and " +
        "tick or read ingredient lines." +
        (h?.let { " The recipe on her screen is in ${if (it.readLang == "he") "Hebrew" else "English"}. " + Chef.recipeText(it) } ?: "")
    lateinit var live: GeminiLive
    live = GeminiLive(ctx, system, tools(nav)) {
        if (Chef._session.value === live) {
            Chef._session.value = null
            Chef._lastError.value = live.error.value
            if (Chef._mode.value == Chef.Mode.Awake) Chef._mode.value = Chef.Mode.Asleep
        }
    }
    Chef._lastError.value = null
    Chef._session.value = live
    Chef._mode.value = Chef.Mode.Awake
    live.start(first, if (greet) null else "[She woke you without a word. Wait for her to speak.]")
}

/** The chef's moves on the cooking screen; with none open, a page reopens the cooking session there. */
private fun tools(nav: NavHostController): List<VoiceTool> {
    val none = "Cooking mode is not open."
    fun JsonObject.num(k: String) = getValue(k).jsonPrimitive.int
    val line = mapOf("group" to ("INTEGER" to "The ingredient group, from 0"), "line" to ("INTEGER" to "The line in that group, from 0"))
    return listOf(
        VoiceTool("go_to_step", "Shows a page of her cooking screen.", mapOf("step" to ("INTEGER" to "0 for the ingredients, else the step number")), listOf("step")) { a ->
            val step = a.num("step")
            val h = Chef.cooking.value
            if (h != null) h.goToPage(step)
            else Graph.cooking.current.value?.let { nav.navigate(Routes.cook(it.recipeId, it.servings, step, it.versionId)) } ?: return@VoiceTool none
            "Her screen shows ${if (step == 0) "the ingredients" else "step $step"}."
        },
        VoiceTool("start_timer", "Starts a kitchen timer for the step on her screen.",
            mapOf("seconds" to ("INTEGER" to "How long, in seconds"), "label" to ("STRING" to "What it times, in a few words")), listOf("seconds", "label")) { a ->
            val h = Chef.cooking.value ?: return@VoiceTool none
            h.startTimer(a.num("seconds"), a.getValue("label").jsonPrimitive.content)
            "The timer is running."
        },
        VoiceTool("tick_line", "Ticks an ingredient line as ready.", line, line.keys.toList()) { a ->
            val h = Chef.cooking.value ?: return@VoiceTool none
            val key = "${a.num("group")}:${a.num("line")}"
            if (key !in h.checked) h.checked += key
            "Ticked."
        },
        VoiceTool("read_line", "Gives an ingredient line as her screen shows it.", line, line.keys.toList()) { a ->
            Chef.cooking.value?.lineText?.invoke(a.num("group"), a.num("line")) ?: none
        },
    )
}
