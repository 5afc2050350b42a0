package com.rendalor.recipes.ui.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.ui.theme.localPalette
import com.rendalor.recipes.ui.theme.serifFor

/** Text in the serif that fits its script: the style's size and weight, serifFor's family. */
@Composable
fun SerifText(
    text: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    color: Color = localPalette.current.ink,
    maxLines: Int = Int.MAX_VALUE,
    textAlign: TextAlign? = null,
) {
    Text(
        text, modifier, color = color, style = style.copy(fontFamily = serifFor(text)),
        maxLines = maxLines, overflow = TextOverflow.Ellipsis, textAlign = textAlign,
    )
}

/** Screen header under the status bar: back, an optional leading slot, the title, actions. */
@Composable
fun TopBar(
    title: String? = null,
    onBack: (() -> Unit)? = null,
    leading: (@Composable RowScope.() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    Row(
        Modifier.fillMaxWidth().statusBarsPadding().heightIn(min = 56.dp).padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (onBack != null) IconAction(Icons.AutoMirrored.Outlined.ArrowBack, t("חזרה", "Back"), onClick = onBack)
        leading?.invoke(this)
        SerifText(title.orEmpty(), Type.heading, Modifier.weight(1f).padding(horizontal = 8.dp), maxLines = 1)
        actions()
    }
}

/** A thin divider line. */
@Composable
fun Hairline(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxWidth().height(1.dp).background(localPalette.current.stone))
}

/** Small label over a section. */
@Composable
fun Eyebrow(text: String, modifier: Modifier = Modifier, color: Color = localPalette.current.olive) {
    Text(text, modifier, color = color, style = Type.label)
}

/** A muted line of status or explanation. */
@Composable
fun StatusLine(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier, color = localPalette.current.inkSoft, style = Type.bodySmall)
}

/** Section heading; with a [count] label it ends in an action that opens the whole list. */
@Composable
fun SectionHeader(title: String, count: String? = null, onViewAll: (() -> Unit)? = null) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SerifText(title, Type.heading, Modifier.weight(1f))
        if (count != null) TextAction(count, onClick = { onViewAll?.invoke() })
    }
}

/** A selectable pill: filled with [color] (the accent by default) when selected, outlined otherwise. */
@Composable
fun Chip(label: String, selected: Boolean, color: Color? = null, onClick: () -> Unit) {
    val p = localPalette.current
    val fill = color ?: p.accent
    Text(
        label,
        Modifier.clip(RoundedCornerShape(50))
            .then(if (selected) Modifier.background(fill) else Modifier.border(1.dp, p.stone, RoundedCornerShape(50)))
            .clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 7.dp),
        color = if (selected) p.onAccent else p.ink,
        style = Type.bodySmall,
        maxLines = 1,
    )
}

/** Pill looks for [PillButton]. */
enum class PillStyle { Soft }

/** A pill button; Soft is tinted with the deep paper, the accent when selected. */
@Composable
fun PillButton(label: String, style: PillStyle, small: Boolean = false, selected: Boolean = false, onClick: () -> Unit) {
    val p = localPalette.current
    val fill = when (style) {
        PillStyle.Soft -> if (selected) p.accent else p.paperDeep
    }
    Text(
        label,
        Modifier.clip(RoundedCornerShape(50)).background(fill).clickable(onClick = onClick)
            .padding(horizontal = if (small) 10.dp else 14.dp, vertical = if (small) 4.dp else 7.dp),
        color = if (selected) p.onAccent else p.ink,
        style = if (small) Type.label else Type.bodySmall,
        maxLines = 1,
    )
}

/** A titled block. */
@Composable
fun Section(title: String, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Eyebrow(title, Modifier.padding(bottom = 6.dp))
        content()
    }
}

/** Plain text at a given size: white, muted or ink. */
@Composable
fun Txt(text: String, size: Float, white: Boolean = false, muted: Boolean = false) {
    val p = localPalette.current
    Text(
        text,
        color = if (white) Color.White else if (muted) p.inkSoft else p.ink,
        style = Type.body.copy(fontSize = size.sp, lineHeight = (size * 1.5f).sp),
    )
}

/** A text-only action. */
@Composable
fun TextAction(text: String, modifier: Modifier = Modifier, color: Color = localPalette.current.accent, onClick: () -> Unit) {
    Text(
        text,
        modifier.clip(RoundedCornerShape(4.dp)).clickable(onClick = onClick).padding(horizontal = 4.dp, vertical = 8.dp),
        color = color,
        style = Type.button,
    )
}

/** An icon button; [description] is read by accessibility services. */
@Composable
fun IconAction(icon: ImageVector, description: String, color: Color = localPalette.current.ink, onClick: () -> Unit) {
    IconButton(onClick = onClick) { Icon(icon, description, tint = color) }
}

/** The screen's main action: filled with the accent, a spinner in place of the text while busy. */
@Composable
fun PrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    busy: Boolean = false,
    onClick: () -> Unit,
) {
    val p = localPalette.current
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = 48.dp),
        enabled = enabled && !busy,
        shape = RoundedCornerShape(3.dp),
        colors = ButtonDefaults.buttonColors(containerColor = p.accent, contentColor = p.onAccent),
    ) {
        if (busy) CircularProgressIndicator(Modifier.size(18.dp), color = p.accent, strokeWidth = 2.dp)
        else Text(text, style = Type.button)
    }
}

/** A low-emphasis outlined button, with an optional leading icon. */
@Composable
fun QuietButton(text: String, icon: ImageVector? = null, onClick: () -> Unit) {
    val p = localPalette.current
    OutlinedButton(
        onClick = onClick,
        shape = RoundedCornerShape(3.dp),
        border = BorderStroke(1.dp, p.stone),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = p.ink),
    ) {
        if (icon != null) {
            Icon(icon, null, Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
        }
        Text(text, style = Type.button)
    }
}

/** A text field; the label shows above it when not blank. */
@Composable
fun Field(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    singleLine: Boolean = true,
    placeholder: String? = null,
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    val p = localPalette.current
    Column(modifier) {
        if (label.isNotBlank()) Text(label, Modifier.padding(bottom = 4.dp), color = p.inkSoft, style = Type.label)
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = Type.body.copy(color = p.ink),
            placeholder = placeholder?.let { { Text(it, color = p.inkSoft, style = Type.body) } },
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = singleLine,
            maxLines = maxLines,
            minLines = minLines,
            shape = RoundedCornerShape(3.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = p.accent,
                unfocusedBorderColor = p.stone,
                cursorColor = p.accent,
            ),
        )
    }
}

/** What an empty screen or list shows: a title, an optional line and an optional action. */
@Composable
fun EmptyState(title: String, body: String? = null, actionLabel: String? = null, onAction: (() -> Unit)? = null) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        SerifText(title, Type.heading, textAlign = TextAlign.Center)
        if (body != null) Text(body, color = localPalette.current.inkSoft, style = Type.bodySmall, textAlign = TextAlign.Center)
        if (actionLabel != null && onAction != null) QuietButton(actionLabel, onClick = onAction)
    }
}

/** A centered spinner. */
@Composable
fun Loading() {
    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(28.dp), color = localPalette.current.accent, strokeWidth = 2.dp)
    }
}

/** A small label over its value, for the recipe's meta row. */
@Composable
fun MetaItem(label: String, value: String) {
    val p = localPalette.current
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = p.inkSoft, style = Type.label)
        Text(value, color = p.ink, style = Type.body)
    }
}

/** Lays out recipe content in its own language's direction, whatever the UI language. */
@Composable
fun ContentDir(lang: String, content: @Composable () -> Unit) {
    CompositionLocalProvider(
        LocalLayoutDirection provides if (lang == "he") LayoutDirection.Rtl else LayoutDirection.Ltr,
        content = content,
    )
}

/** Kosher category label in its colour, with the fish and reviewed marks. */
@Composable
fun KosherTag(kosherType: String, reviewed: Boolean, fish: Boolean) {
    val p = localPalette.current
    val (label, color) = when (kosherType) {
        "meat" -> t("בשרי", "Meat") to p.meat
        "dairy" -> t("חלבי", "Dairy") to p.dairy
        "pareve" -> t("פרווה", "Pareve") to p.pareve
        else -> t("כשרות לא סומנה", "Kosher not marked") to p.inkSoft
    }
    val marks = (if (fish) " · " + t("דג", "fish") else "") + (if (reviewed) " ✓" else "")
    Text(label + marks, color = color, style = Type.label)
}
