package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.ui.theme.localLang
import com.rendalor.recipes.ui.theme.localPalette

/**
 * On the home routes: says so when a live call could not ring, and opens the system page that
 * fixes it. Checked again on every resume.
 */
@Composable
fun CallPermissionsBanner(modifier: Modifier) {
    val ctx = LocalContext.current; val lang = localLang.current; val p = localPalette.current
    val resumes = resumeCount(::CallPermissionsBannerDisposable)
    // The permissions granted in system settings, notifications and full-screen calls, are the
    // ones a ringing call needs.
    val missing = remember(lang, resumes) { perms(lang).filter { it.settings != null && !it.granted(ctx) } }
    if (missing.isEmpty()) return
    Row(
        modifier.padding(horizontal = 16.dp).fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(p.paperDeep)
            .padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            t("שיחות לא יצלצלו: ", "Calls won't ring: ") + missing.joinToString { it.title },
            Modifier.weight(1f), style = Type.bodySmall,
        )
        TextAction(t("לתקן", "Fix")) { ctx.startActivity(missing.first().settings!!(ctx)) }
    }
}
