package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject

/** One settings row: a (key, label) pair shown as a label with a toggle switch. */
class SettingsItemRow(
    private val items: List<Pair<String, String>>,
    private val scope: CoroutineScope,
    private val repo: Repo,
    private val palette: Palette,
    private val prefs: MutableState<List<JsonObject>>,
) {
    @Composable
    fun Item(itemScope: LazyItemScope, i: Int) {
        // first is the preference key and second the label shown to the user.
        val it = items[i]
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 6.dp),
            Arrangement.Start,
            Alignment.CenterVertically,
        ) {
            // weight(1f) lets the label take the leftover width, which pushes the switch to the
            // row's end.
            Text(it.second, Modifier.weight(1f), style = Type.body)
            val on = settingsEnabled(prefs, it.first)
            // The handler is rebuilt only when scope, repo or the key changes, so a recomposition
            // doesn't hand Switch a new lambda.
            val toggle = remember(scope, repo, it.first) {
                PrefToggle(it.first, scope, repo, prefs)
            }
            Switch(
                checked = on,
                onCheckedChange = toggle,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = palette.onAccent,
                    checkedTrackColor = palette.accent,
                    uncheckedTrackColor = palette.paperDeep,
                    uncheckedBorderColor = palette.stone,
                ),
            )
        }
    }
}
