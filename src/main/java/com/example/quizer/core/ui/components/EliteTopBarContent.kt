/*
 * Lays out the body of a top app bar. Below the status bar inset there is a fixed 54dp area with a
 * back or custom navigation slot on the left, a title block in the middle and caller actions on
 * the right. A thin divider follows only when AppTheme reports dark colors. The three slots are
 * layered in one Box rather than placed in a Row, so the title does not shrink to fit the side
 * slots. Instead the title keeps 60dp of horizontal padding on both sides to stay clear of them.
 */
package com.example.quizer.core.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.quizer.core.ui.theme.AppTheme

/**
 * Элитное содержимое App Bar:
 *  ┌──────────────────────────────────────┐ ← statusBarsPadding
 *  │  ◁        Заголовок        [actions] │  54dp
 *  │      subtitle (опционально)          │
 *  └──────────────────────────────────────┘
 *
 * @param centerTitle true → заголовок по центру экрана
 */
@Composable
fun EliteTopBarContent(
    title           : String,
    subtitle        : String? = null,
    showBack        : Boolean = false,
    onBackClick     : () -> Unit = {},
    navigationIcon  : (@Composable () -> Unit)? = null,
    contentColor    : Color,
    centerTitle     : Boolean = false,
    actions         : @Composable RowScope.() -> Unit = {},
) {
    // The Column puts the divider below the bar area, so when the divider is drawn it adds 0.5dp
    // to the total height instead of overlapping the title.
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // Статус-бар + область с кнопками и заголовком
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(54.dp),
        ) {
            // ── Левая кнопка (назад или кастомная) ───────────────
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .align(Alignment.CenterStart),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // showBack wins: when it is true, navigationIcon is ignored even if one is
                // supplied. When neither is set, this Row stays empty.
                if (showBack) {
                    // 4dp of start padding plus a 48dp button takes 52dp, which fits inside the
                    // 60dp that the title box keeps clear.
                    IconButton(
                        onClick  = onBackClick,
                        modifier = Modifier
                            .padding(start = 4.dp)
                            .size(48.dp)
                    ) {
                        // The icon takes contentColor, so it is tinted like the title text.
                        EliteTopBarBackIcon(contentColor = contentColor)
                    }
                } else if (navigationIcon != null) {
                    // A custom icon gets only the 4dp start padding and no size limit, so its
                    // width comes from its own content.
                    Box(modifier = Modifier.padding(start = 4.dp)) { navigationIcon() }
                }
            }

            // ── Заголовок ──────────────────────────────────────
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 60.dp),
                contentAlignment = if (centerTitle) Alignment.Center else Alignment.CenterStart
            ) {
                // Merging into LocalTextStyle keeps the surrounding font settings and only turns
                // off font padding and trims the line height at top and bottom. The text box then
                // fits the glyphs and centres evenly in the 54dp area.
                val style = LocalTextStyle.current.merge(
                    TextStyle(
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.Both
                        )
                    )
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The horizontal alignment follows centerTitle, just like the Box above, so a
                    // subtitle and title line up with each other in both modes.
                    Column(
                        horizontalAlignment = if (centerTitle) Alignment.CenterHorizontally else Alignment.Start
                    ) {
                        // A null, empty or whitespace-only subtitle goes to the single-line
                        // branch. The isNullOrBlank check also smart-casts subtitle to a non-null
                        // String for the Text below.
                        if (!subtitle.isNullOrBlank()) {
                            // With a subtitle, the subtitle sits on top and is the larger line
                            // (16sp bold at 90% alpha), above a 15sp semibold title.
                            Text(
                                text       = subtitle,
                                style      = style,
                                color      = contentColor.copy(alpha = 0.9f),
                                maxLines   = 1,
                                overflow   = TextOverflow.Ellipsis,
                                fontWeight = FontWeight.Bold,
                                fontSize   = 16.sp
                            )
                            // Both lines use maxLines 1 with an ellipsis, so a long text is cut
                            // off instead of pushing the bar taller than 54dp.
                            Text(
                                text       = title,
                                style      = style,
                                color      = contentColor,
                                maxLines   = 1,
                                overflow   = TextOverflow.Ellipsis,
                                fontWeight = FontWeight.SemiBold,
                                fontSize   = 15.sp
                            )
                        } else {
                            // Without a subtitle, the title alone is drawn at 22sp bold.
                            Text(
                                text       = title,
                                style      = style,
                                color      = contentColor,
                                maxLines   = 1,
                                overflow   = TextOverflow.Ellipsis,
                                fontWeight = FontWeight.Bold,
                                fontSize   = 22.sp
                            )
                        }
                    }
                }
            }

            // ── Кнопки действий ───────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .align(Alignment.CenterEnd)
                    .padding(end = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // actions runs in RowScope, aligned to the end with 4dp of padding. Its width is
                // not limited to the 60dp that the title reserves.
                actions()
            }
        }

        // ── Тонкая разграничительная линия (только Dark Mode) ────
        if (AppTheme.colors.isDark) {
            // In light mode nothing is drawn here, so the height is just the status bar inset plus
            // 54dp.
            HorizontalDivider(
                thickness = 0.5.dp,
                color     = AppTheme.colors.divider
            )
        }
    }
}
