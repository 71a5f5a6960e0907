/*
 * Wraps EliteTopBarContent in a Surface with the palette's top-bar background and passes on title,
 * subtitle, back and navigation options and centring unchanged. The timer text and the caller's
 * actions are merged into the single actions slot that EliteTopBarContent receives.
 * EliteTopBarBackIcon draws the back arrow in whatever colour it is given.
 */
package com.example.quizer.core.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.quizer.core.ui.theme.AppTheme

/**
 * App bar in the palette's top-bar colours around EliteTopBarContent. A non-null timerText is
 * shown at the end, before the actions.
 */
@Composable
fun EliteTopBar(
    title           : String,
    subtitle        : String? = null,
    showBack        : Boolean = false,
    onBackClick     : () -> Unit = {},
    navigationIcon  : (@Composable () -> Unit)? = null,
    timerText       : String? = null,
    centerTitle     : Boolean = true,
    actions         : @Composable RowScope.() -> Unit = {},
) {
    // Read once and used for the Surface, the content and the timer text, so all three share one
    // colour.
    val contentColor = AppTheme.colors.onTopBar
    Surface(color = AppTheme.colors.topBarBg, contentColor = contentColor) {
        EliteTopBarContent(
            title          = title,
            subtitle       = subtitle,
            showBack       = showBack,
            onBackClick    = onBackClick,
            navigationIcon = navigationIcon,
            contentColor   = contentColor,
            centerTitle    = centerTitle,
            actions        = {
                if (timerText != null) {
                    // Drawn inside the actions row before the caller's actions, with 8 dp of end
                    // padding to keep them apart.
                    Text(
                        text       = timerText,
                        color      = contentColor,
                        fontSize   = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier   = Modifier.padding(end = 8.dp)
                    )
                }
                actions()
            }
        )
    }
}

/**
 * The arrow is auto-mirrored, so it points the other way in right-to-left layouts. The tint is
 * passed in rather than read from the theme.
 */
@Composable
fun EliteTopBarBackIcon(contentColor: Color) {
    Icon(
        imageVector        = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        tint               = contentColor
    )
}
