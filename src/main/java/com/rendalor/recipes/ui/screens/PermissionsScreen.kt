package com.rendalor.recipes.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.ui.theme.localLang
import com.rendalor.recipes.ui.theme.localPalette

/** The first-run prompt: asks through the activity's result launcher, and [onDone] moves on. */
@Composable
fun PermissionsScreen(onDone: () -> Unit) {
    var answers by remember { mutableIntStateOf(0) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { answers++ }
    PermissionsList(onDone, { launcher.launch(it) }, answers)
}

/**
 * Each permission with why it is needed, and for a missing one a way to grant it: the runtime
 * request where there is one, else its system settings page. The list is checked again on every
 * resume (coming back from a request or from settings) and after each [answers] change.
 */
@Composable
private fun PermissionsList(onDone: () -> Unit, onRequest: (Array<String>) -> Unit, answers: Int) {
    val ctx = LocalContext.current; val lang = localLang.current; val p = localPalette.current
    val resumes = resumeCount(::PermissionsScreenDisposable)
    val list = remember(lang, resumes, answers) { perms(lang).map { it to it.granted(ctx) } }
    Column(Modifier.fillMaxSize()) {
        TopBar(t("הרשאות", "Permissions"))
        LazyColumn(Modifier.weight(1f)) {
            items(list) { (perm, granted) ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(perm.icon, null, tint = if (granted) p.olive else p.accent)
                    Spacer(Modifier.width(16.dp))
                    Column(Modifier.weight(1f)) {
                        Text(perm.title, style = Type.body)
                        Text(perm.why, style = Type.bodySmall, color = p.inkSoft)
                    }
                    if (granted) Text(t("מאושר", "Allowed"), style = Type.label, color = p.olive)
                    else TextAction(t("לאשר", "Allow")) {
                        if (perm.runtime.isNotEmpty()) onRequest(perm.runtime.toTypedArray())
                        else perm.settings?.let { ctx.startActivity(it(ctx)) }
                    }
                }
                Hairline(Modifier.padding(horizontal = 20.dp))
            }
        }
        PrimaryButton(t("המשך", "Continue"), Modifier.fillMaxWidth().padding(20.dp), onClick = onDone)
    }
}

/** Counts the resumes of the screen's lifecycle, to check permissions again after each; [undo] stops the count. */
@Composable
internal fun resumeCount(undo: (LifecycleOwner, LifecycleEventObserver) -> DisposableEffectResult): Int {
    val owner = LocalLifecycleOwner.current
    var resumes by remember { mutableIntStateOf(0) }
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_RESUME) resumes++ }
        owner.lifecycle.addObserver(observer)
        undo(owner, observer)
    }
    return resumes
}
