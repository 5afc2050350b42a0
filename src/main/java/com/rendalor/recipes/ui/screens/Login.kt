/*
 * Renders sign-in as a three-step flow driven by the integer `step`: choose a profile from the
 * repository list, enter an email and request a code, then type the six-digit code. A background
 * effect keeps retrying the profile load until it succeeds. All steps share the profile, email,
 * code, busy and error states held in `LoginFlow`. Network work runs in suspend helpers launched
 * from the composition's coroutine scope: `requestLoginCode` gets the state holders themselves,
 * while `verifyCode` reports back through setter lambdas. The code entry is a text field kept out
 * of sight and drawn as six digit boxes by `CodeInputDecoration`.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.border
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.Field
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.Loading
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.parseColor
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Sign-in: pick a profile, enter an email, then confirm with the
 *  6-digit code sent to it. */
@Composable
fun LoginFlow(onLang: (String) -> Unit) {
    val palette = LocalPalette.current
    val lang = LocalLang.current
    val scope = rememberCoroutineScope()
    var profiles by remember { mutableStateOf<List<User>?>(null) }
    var loadError by remember { mutableStateOf<String?>(null) }
    var step by remember { mutableStateOf(0) } // 0 pick, 1 email, 2 code
    // Kept as a `MutableState` object as well as a delegated var so the holder itself can be
    // passed to `requestLoginCode`; the same applies to `emailState` and `errorState`.
    val profileState = remember { mutableStateOf<User?>(null) }
    var profile by profileState
    val emailState = remember { mutableStateOf("") }
    var email by emailState
    var code by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState

    // Keyed on `Unit`, so it starts once when the screen enters composition. It loops until
    // `profiles` is non-null. Each failure shows its message and waits 3000 ms before the next
    // try, and a success clears `loadError`.
    LaunchedEffect(Unit) {
        while (profiles == null) {
            try {
                profiles = Graph.repo.profiles()
                loadError = null
            } catch (t: Exception) {
                loadError = errorText(t, lang)
                delay(3000)
            }
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(palette.paper)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState()),
    ) {
        // Language toggle in the corner.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top,
        ) {
            // The label names the other language, and the click passes the other code, so "he"
            // switches to "en" and any other value switches to "he".
            TextAction(
                if (lang == "he") "English" else "עברית",
                color = palette.inkSoft,
            ) { onLang(if (lang == "he") "en" else "he") }
        }

        Spacer(Modifier.height(48.dp))
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "RECIPES", color = palette.olive,
                style = Type.label.copy(fontSize = 13.sp, letterSpacing = 4.2.sp),
            )
            Spacer(Modifier.height(14.dp))
            Box(Modifier
                .size(width = 28.dp, height = 1.dp)
                .background(palette.accent))
        }
        Spacer(Modifier.height(56.dp))

        // The content reads `target` rather than `step`, so during the transition the outgoing
        // screen keeps drawing its own step. Any value other than 0 or 1 falls through to the code
        // screen.
        AnimatedContent(targetState = step, label = "login") { target ->
            Column(Modifier
                .fillMaxWidth()
                .padding(horizontal = 28.dp)) {
                when (target) {
                    0 -> {
                        SerifText(
                            t("מי את?", "Who are you?"), Type.display,
                            Modifier.fillMaxWidth(), textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(36.dp))
                        val users = profiles
                        // While `profiles` is null, the else branch shows `loadError` if one is
                        // set and the loading indicator if not. The `let` returns `Unit`, so the
                        // elvis fires only when `loadError` is null.
                        if (users != null) {
                            Hairline()
                            // Admin profiles are left out of the main list; picking any row resets
                            // the email and error before moving to the email step.
                            users.filter { it.role != "admin" }.forEach { u ->
                                ProfileRow(u) {
                                    profile = u; email = ""; error = null; step = 1
                                }
                                Hairline()
                            }
                            Spacer(Modifier.height(40.dp))
                            // Only the first admin is offered, as a small centred link under the
                            // list rather than a full row.
                            users.firstOrNull { it.role == "admin" }?.let { admin ->
                                Text(
                                    admin.display_name,
                                    Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            profile = admin; email = ""; error = null; step = 1
                                        }
                                        .padding(12.dp),
                                    color = palette.inkSoft, textAlign = TextAlign.Center, style = Type.label,
                                )
                            }
                        } else loadError?.let { err ->
                            Text(
                                err,
                                Modifier.fillMaxWidth(),
                                color = palette.inkSoft,
                                textAlign = TextAlign.Center,
                                style = Type.bodySmall,
                            )
                        }
                            ?: Loading()
                    }

                    1 -> {
                        // Step 1 is reached only after a profile has been picked on step 0, or by
                        // going back from step 2, so `profile` is set by then.
                        val user = profile!!
                        SerifText(
                            user.display_name, Type.display, Modifier.fillMaxWidth(),
                            color = user.signature_color.parseColor(), textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(10.dp))
                        // A claimed profile shows its stored email hint; an unclaimed one explains
                        // that verifying an email takes the profile over.
                        Text(
                            if (user.claimed) t("המייל שמחובר לפרופיל: ${user.email_hint}", "Email linked to this profile: ${user.email_hint}")
                            else t("הכניסי את המייל שלך. נשלח אלייך קוד, והפרופיל יהיה שלך.", "Enter your email. We'll send you a code, and this profile becomes yours."),
                            Modifier.fillMaxWidth(), color = palette.inkSoft, textAlign = TextAlign.Center,
                            style = Type.bodySmall,
                        )
                        Spacer(Modifier.height(28.dp))
                        // Emails read left-to-right even inside Hebrew text.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                            EmailInput(email) { email = it }
                        }
                        Spacer(Modifier.height(20.dp))
                        error?.let {
                            Text(it, color = palette.accent, style = Type.bodySmall)
                            Spacer(Modifier.height(12.dp))
                        }
                        PrimaryButton(
                            t("שלחי קוד", "Send code"), Modifier.fillMaxWidth(),
                            enabled = email.contains("@") && email.contains("."), busy = busy,
                        ) {
                            // Setting busy before launching shows the loading state at once. Once
                            // the code is sent, the code step opens with an empty field.
                            busy = true; error = null
                            scope.launch {
                                // The call can read and write profile, email and error through the
                                // holders.
                                requestLoginCode(lang, profileState, emailState, errorState)
                                busy = false
                                // Moving on depends only on `error` still being null after the
                                // call, so a failed request leaves the user on the email step with
                                // its message shown.
                                if (error == null) { code = ""; step = 2 }
                            }
                        }
                        Spacer(Modifier.height(8.dp))
                        // Going back keeps `profile` and `email`; they are reset only when a
                        // profile is picked again.
                        TextAction(t("לא אני", "Not me"), Modifier.align(Alignment.CenterHorizontally), color = palette.inkSoft) { step = 0 }
                    }

                    else -> {
                        SerifText(
                            t("בדקי את המייל", "Check your email"), Type.title,
                            Modifier.fillMaxWidth(), textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "${t("שלחנו קוד בן 6 ספרות אל", "We sent a 6-digit code to")}\n$email",
                            Modifier.fillMaxWidth(), color = palette.inkSoft, textAlign = TextAlign.Center,
                            style = Type.bodySmall,
                        )
                        Spacer(Modifier.height(28.dp))
                        // `CodeInput` already trims input to at most six digits, so a length of
                        // exactly 6 means the code is complete. It is submitted without a button
                        // press.
                        CodeInput(code) { entry ->
                            code = entry
                            // The `busy` check stops a second verification from starting while one
                            // is still running.
                            if (entry.length == 6 && !busy) {
                                busy = true; error = null
                                scope.launch {
                                    // `profile` and `email` are read when the coroutine is
                                    // launched, on the code step where both are set. Results come
                                    // back only through the three setters.
                                    verifyCode(entry, lang, profile!!, email, { error = it }, { code = it }, { busy = it })
                                }
                            }
                        }
                        Spacer(Modifier.height(20.dp))
                        if (busy) Loading()
                        error?.let {
                            Text(
                                it,
                                Modifier.fillMaxWidth(),
                                color = palette.accent,
                                textAlign = TextAlign.Center,
                                style = Type.bodySmall,
                            )
                        }
                        Spacer(Modifier.height(12.dp))
                        TextAction(t("שלחי שוב", "Send again"), Modifier.align(Alignment.CenterHorizontally), color = palette.inkSoft) {
                            // Resending does not touch `busy`, `code` or `step`. Any failure lands
                            // in `errorState` and appears in the error text above.
                            scope.launch { requestLoginCode(lang, profileState, emailState, errorState) }
                        }
                        // The email text is kept, so the user returns to the email step with the
                        // address ready to edit.
                        TextAction(t("מייל אחר", "Different email"), Modifier.align(Alignment.CenterHorizontally), color = palette.inkSoft) {
                            step = 1
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(48.dp))
    }
}

/**
 * Draws one list row: a short bar in the profile's signature colour, the display name filling the
 * remaining width, and a "Signed up" label only when the profile is claimed.
 */
@Composable
private fun ProfileRow(user: User, onClick: () -> Unit) {
    val palette = LocalPalette.current
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 22.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier
            .size(width = 22.dp, height = 1.5.dp)
            .background(user.signature_color.parseColor()))
        Spacer(Modifier.width(18.dp))
        SerifText(user.display_name, Type.title, Modifier.weight(1f))
        if (user.claimed)
            Text(
                t("מחוברת", "Signed up"),
                color = palette.inkSoft,
                style = Type.label,
            )
    }
}

/** Numeric code field; keeps only digits, at most six of them. */
@Composable
private fun CodeInput(value: String, onChange: (String) -> Unit) {
    val palette = LocalPalette.current
    val focus = remember { FocusRequester() }
    // Focuses the field once when it appears so the keyboard opens. `runCatching` swallows the
    // exception `requestFocus` throws if the requester is not yet attached to a node.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        BasicTextField(
            value = value,
            onValueChange = { v -> onChange(v.filter { it.isDigit() }.take(6)) },
            modifier = Modifier.fillMaxWidth().focusRequester(focus),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            cursorBrush = SolidColor(palette.accent),
            decorationBox = CodeInputDecoration(value, palette),
        )
    }
}

/** Checks the code; a refused one shows its error and empties the field for another try. */
private suspend fun verifyCode(
    entry: String,
    lang: String,
    profile: User,
    email: String,
    setError: (String?) -> Unit,
    setCode: (String) -> Unit,
    setBusy: (Boolean) -> Unit,
) {
    // On success nothing here changes `step` or the error; only `busy` is cleared.
    try {
        Graph.repo.verifyCode(profile.profile_key, email.lowercase(), entry)
    } catch (e: Throwable) {
        // Any failure, not only network errors, becomes a localized message. The code is emptied
        // so the next six digits trigger a fresh attempt.
        setError(e.errorText(lang))
        setCode("")
    }
    // Runs after both outcomes, so the auto-submit guard in `CodeInput`'s callback opens again.
    setBusy(false)
}

/** The email field: one line, an email keyboard. */
@Composable
private fun EmailInput(value: String, onChange: (String) -> Unit) {
    // Trimming on every change means leading or trailing spaces can never stay in the field,
    // including ones typed at the end.
    Field(value, { onChange(it.trim()) }, "", Modifier.fillMaxWidth(), placeholder = "name@example.com", keyboardType = KeyboardType.Email)
}

/** Six boxes, one per digit of the code typed so far; the real text field stays hidden behind them. */
private fun CodeInputDecoration(value: String, palette: Palette): @Composable (@Composable () -> Unit) -> Unit = { inner ->
    Box {
        // The real field is squeezed into a 1 dp box, so its own text cannot be seen. It still
        // holds focus and receives the keystrokes.
        Box(Modifier.size(1.dp)) { inner() }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)) {
            repeat(6) { i ->
                Box(
                    Modifier.size(width = 40.dp, height = 52.dp).border(1.dp, if (i == value.length) palette.accent else palette.stone),
                    contentAlignment = Alignment.Center,
                ) {
                    // `getOrNull` leaves boxes past the typed length blank instead of failing on a
                    // short string.
                    Text(value.getOrNull(i)?.toString().orEmpty(), color = palette.ink, style = Type.title)
                }
            }
        }
    }
}
