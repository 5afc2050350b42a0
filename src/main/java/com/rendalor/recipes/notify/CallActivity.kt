package com.rendalor.recipes.notify

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.rendalor.recipes.Graph
import com.rendalor.recipes.MainActivity
import android.graphics.Bitmap
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CallEnd
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rendalor.recipes.ui.theme.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * The incoming call outside the app, over the lock screen: Join opens the live room through
 * MainActivity's deep link, Decline queues the decline as the in-app banner does.
 */
class CallActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setShowWhenLocked(true)
        setTurnScreenOn(true)
        val liveId = intent.getStringExtra("live_id") ?: return finish()
        fun extra(key: String) = intent.getStringExtra(key).orEmpty()
        fun close() {
            Notifier.cancel(this, liveId)
            finish()
        }
        setContent {
            CallScreen(
                extra("caller"), extra("subtitle"), extra("avatar"), extra("color"), extra("language"),
                onJoin = {
                    startActivity(Intent(this, MainActivity::class.java).putExtra("kind", "live").putExtra("id", liveId))
                    close()
                },
                onDecline = {
                    Graph.repo.enqueue("POST", "/live/$liveId/call/decline", null, "decline")
                    close()
                },
                onTimeout = ::close,
            )
        }
    }
}

/**
 * Full-screen "incoming call" UI inviting the user to cook together live.
 * Rendered entirely with Compose.
 */
@Composable
fun CallScreen(
    caller: String,
    subtitle: String,
    avatar: String,
    color: String,
    language: String,
    onJoin: () -> Unit,
    onDecline: () -> Unit,
    onTimeout: () -> Unit,
) {
    // -- Caller photo, built off the main thread --
    var photo by remember { mutableStateOf<Bitmap?>(null) }
    LaunchedEffect(avatar) {
        val raw = withContext(Dispatchers.IO) {
            val src = Notifier.bitmap(avatar, "medium")
            Notifier.personIcon(src, caller, color)
        }
        photo = raw
    }

    // -- Give up after 45s --
    LaunchedEffect(Unit) {
        delay(45_000)
        onTimeout()
    }

    // -- Pulsing "ringing" aura around the photo --
    val transition = rememberInfiniteTransition(label = "ring")
    val pulseScale by transition.animateFloat(
        initialValue = 1f,
        targetValue = 1.18f,
        animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
        label = "s",
    )
    val pulseAlpha by transition.animateFloat(
        initialValue = 0.5f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(tween(900), RepeatMode.Restart),
        label = "a",
    )

    val he = language == "he"

    Box(
        Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFF3A1E14), Color(0xFF14110F)),
                ),
            ),
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(48.dp))

            Text(
                if (he) "לייב · שיחה נכנסת" else "Live · incoming call",
                color = Color.White.copy(alpha = 0.7f),
                style = Type.label,
            )

            Spacer(Modifier.height(36.dp))

            // Avatar with pulsing ring
            Box(contentAlignment = Alignment.Center) {
                Box(
                    Modifier
                        .size(170.dp)
                        .scale(pulseScale)
                        .alpha(pulseAlpha)
                        .clip(CircleShape)
                        .background(Color(0xFFE8B79C)),
                )
                photo?.let {
                    Image(
                        bitmap = it.asImageBitmap(),
                        contentDescription = null,
                        modifier = Modifier
                            .size(140.dp)
                            .clip(CircleShape),
                    )
                } ?: Box(
                    Modifier
                        .size(140.dp)
                        .clip(CircleShape)
                        .background(Color(0xFFA64A29)),
                )
            }

            Spacer(Modifier.height(28.dp))

            Text(
                caller,
                color = Color.White,
                textAlign = TextAlign.Center,
                style = Type.display,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                if (he) "מזמינה אותך לבשל יחד" else "invites you to cook together",
                color = Color.White.copy(alpha = 0.8f),
                style = Type.body,
            )
            if (subtitle.isNotBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(
                    subtitle,
                    color = Color(0xFFE8B79C),
                    textAlign = TextAlign.Center,
                    style = Type.heading,
                )
            }

            Spacer(Modifier.weight(1f))

            // ----- Actions -----
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                CallRound(
                    icon = Icons.Outlined.CallEnd,
                    label = if (he) "לא עכשיו" else "Decline",
                    color = Color(0xFFD9423A),
                    onClick = onDecline,
                )
                CallRound(
                    icon = Icons.Outlined.Videocam,
                    label = if (he) "להצטרף" else "Join",
                    color = Color(0xFF3E9A5B),
                    onClick = onJoin,
                )
            }

            Spacer(Modifier.height(24.dp))
        }
    }
}

@Composable
private fun CallRound(icon: ImageVector, label: String, color: Color, onClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .size(76.dp)
                .clip(CircleShape)
                .background(color)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, label, Modifier.size(34.dp), tint = Color.White)
        }
        Spacer(Modifier.height(8.dp))
        Text(label, color = Color.White, style = Type.bodySmall.copy(fontSize = 14.sp))
    }
}
