package com.example.quizer.core.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

import com.example.quizer.core.ui.theme.AppTheme
import com.example.quizer.core.ui.theme.Dimens

/**
 * Card shadow of the given elevation in dp, tinted with the palette's shadow roles.
 */
@Composable
fun Modifier.eliteCardShadow(elevation: Int): Modifier = shadow(
    elevation = elevation.dp,
    shape = RoundedCornerShape(Dimens.RadiusMedium),
    spotColor = AppTheme.colors.shadowSpot,
    ambientColor = AppTheme.colors.shadowAmbient
)

/**
 * The same shadow at half the tint, for rows that sit close together.
 */
@Composable
fun Modifier.eliteLightShadow(elevation: Int): Modifier = shadow(
    elevation = elevation.dp,
    shape = RoundedCornerShape(Dimens.RadiusMedium),
    spotColor = AppTheme.colors.shadowSpot.copy(alpha = AppTheme.colors.shadowSpot.alpha * 0.5f),
    ambientColor = AppTheme.colors.shadowAmbient.copy(alpha = AppTheme.colors.shadowAmbient.alpha * 0.5f)
)
