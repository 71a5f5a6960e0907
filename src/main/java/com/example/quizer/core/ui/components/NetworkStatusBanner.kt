/*
 * Shows a full-width banner that slides down from the top of the screen to report connectivity
 * from a NetworkStatus. The incoming status drives a private three-state machine, and the colors,
 * message and icon are all derived from that state. An offline or losing status shows an
 * error-colored warning, but only after a startup grace period. Returning online after that
 * warning shows a success-colored confirmation for a fixed time, then hides it.
 */
package com.example.quizer.core.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.quizer.core.network.NetworkStatus
import com.example.quizer.core.ui.theme.AppTheme

import kotlinx.coroutines.delay

@Composable
fun NetworkStatusBanner(
  status: NetworkStatus,
  modifier: Modifier = Modifier,
) {
  // Kept apart from status so that BackOnline can stay on screen while status is already Online.
  var displayState by remember { mutableStateOf(BannerDisplayState.Hidden) }
  var isStartupComplete by remember { mutableStateOf(false) }

  // Suppress the offline banner for a short grace period after startup
  LaunchedEffect(Unit) {
    delay(1500L)
    isStartupComplete = true
  }

  // Keying on the startup flag re-runs this check when the grace period ends, so an Offline status
  // that arrived earlier shows the banner at that moment. A new status cancels the running block,
  // including the BackOnline delay below; Offline arriving 1000 ms into that delay switches
  // straight back to Offline.
  LaunchedEffect(status, isStartupComplete) {
    when (status) {
      NetworkStatus.Offline,
      NetworkStatus.Losing,
      -> {
        // During the grace period, offline statuses leave displayState unchanged, so the banner
        // stays hidden.
        if (isStartupComplete) {
          displayState = BannerDisplayState.Offline
        }
      }

      NetworkStatus.Online -> {
        // Only an Offline banner that was actually shown leads to BackOnline. Being online at
        // startup, or going online while the banner is hidden, just keeps it hidden.
        if (displayState == BannerDisplayState.Offline) {
          displayState = BannerDisplayState.BackOnline
          delay(ONLINE_DURATION_MS)
          displayState = BannerDisplayState.Hidden
        } else {
          displayState = BannerDisplayState.Hidden
        }
      }
    }
  }

  val isVisible = displayState != BannerDisplayState.Hidden

  // Hidden targets transparent. When the state turns Hidden, the 300 ms fade runs inside the 400
  // ms slide-out, so the bar fades as it leaves.
  val backgroundColor by animateColorAsState(
    targetValue =
      when (displayState) {
        BannerDisplayState.Offline -> MaterialTheme.colorScheme.error
        BannerDisplayState.BackOnline -> AppTheme.colors.success
        BannerDisplayState.Hidden -> Color.Transparent
      },
    animationSpec = tween(300),
    label = "bannerColor",
  )

  val contentColor by animateColorAsState(
    targetValue =
      when (displayState) {
        BannerDisplayState.Offline -> MaterialTheme.colorScheme.onError
        BannerDisplayState.BackOnline -> AppTheme.colors.onSuccess
        BannerDisplayState.Hidden -> Color.Transparent
      },
    animationSpec = tween(300),
    label = "bannerContentColor",
  )

  // On Hidden, the message empties and the icon becomes null at once, so the exiting bar carries
  // no text or icon.
  val message =
    when (displayState) {
      BannerDisplayState.Offline -> "No Internet Connection"
      BannerDisplayState.BackOnline -> "Back Online"
      BannerDisplayState.Hidden -> ""
    }

  val icon =
    when (displayState) {
      BannerDisplayState.Offline -> Icons.Filled.WifiOff
      BannerDisplayState.BackOnline -> Icons.Filled.Wifi
      BannerDisplayState.Hidden -> null
    }

  AnimatedVisibility(
    visible = isVisible,
    modifier = modifier.fillMaxWidth(),
    enter = slideInVertically(animationSpec = tween(400)) { -it },
    exit = slideOutVertically(animationSpec = tween(400)) { -it },
  ) {
    Box(
      modifier =
        Modifier
          .fillMaxWidth()
          .background(backgroundColor)
          .statusBarsPadding()
          .padding(horizontal = 16.dp, vertical = 8.dp),
      contentAlignment = Alignment.TopStart,
    ) {
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
      ) {
        if (icon != null) {
          Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = contentColor,
          )
          Spacer(modifier = Modifier.width(8.dp))
        }
        Text(
          text = message,
          color = contentColor,
          fontSize = 13.sp,
          fontWeight = FontWeight.Medium,
        )
      }
    }
  }
}

/**
 * How long the Back Online confirmation stays before the banner hides.
 */
private const val ONLINE_DURATION_MS = 1500L

/**
 * Hidden is the initial state and the only one in which the banner is not visible.
 */
private enum class BannerDisplayState { Hidden, Offline, BackOnline }
