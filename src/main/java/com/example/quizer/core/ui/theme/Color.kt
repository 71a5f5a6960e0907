/*
 * Defines the app's Compose color palette as top-level constants, with a Light and a Dark value
 * under the same role name for every role, plus two packed Int navigation bar colors. Each Color
 * takes a 32-bit ARGB literal, so the top byte is alpha; every value is fully opaque except the
 * two scrims. The constants are plain immutable values with no shared state or call order, read by
 * whatever theme or screen code needs them.
 */
package com.example.quizer.core.ui.theme

import androidx.compose.ui.graphics.Color

val LightPrimary = Color(0xFF1E40AF)

val LightOnPrimary = Color(0xFFFFFFFF)

val LightPrimaryContainer = Color(0xFFDBEAFE)

val LightOnPrimaryContainer = Color(0xFF1E3A8A)

val LightSecondary = Color(0xFF475569)

val LightOnSecondary = Color(0xFFFFFFFF)

val LightSecondaryContainer = Color(0xFFF5F6FA)

val LightOnSecondaryContainer = Color(0xFF0F172A)

val LightTertiary = Color(0xFF0D9488)

val LightOnTertiary = Color(0xFFFFFFFF)

val LightTertiaryContainer = Color(0xFFCCFBF1)

val LightOnTertiaryContainer = Color(0xFF115E59)

val LightError = Color(0xFFC70000)

val LightOnError = Color(0xFFFFFFFF)

val LightErrorContainer = Color(0xFFFFEBE9)

val LightOnErrorContainer = Color(0xFF800000)

/**
 * Success, Warning, Info and the Soft tones have no slot in Material 3's ColorScheme, so they
 * cannot be passed through a ColorScheme and need some other way to reach composables.
 */
val LightErrorSoft = Color(0xFFFFF5F5)

val LightSuccess = Color(0xFF1B9C5E)

val LightOnSuccess = Color(0xFFFFFFFF)

val LightSuccessContainer = Color(0xFFE6F7F0)

val LightOnSuccessContainer = Color(0xFF1B9C5E)

/**
 * SuccessSoft repeats the SuccessContainer literal, and WarningSoft repeats WarningContainer; they
 * are separate values, so editing one leaves the other unchanged.
 */
val LightSuccessSoft = Color(0xFFE6F7F0)

val LightWarning = Color(0xFFD97706)

val LightOnWarning = Color(0xFFFFFFFF)

val LightWarningContainer = Color(0xFFFEF3E2)

val LightOnWarningContainer = Color(0xFFD97706)

val LightWarningSoft = Color(0xFFFEF3E2)

/**
 * The Info roles reuse the Primary literals (0xFF1E40AF, 0xFFDBEAFE, 0xFF1E3A8A) as independent
 * copies, so retuning Primary does not move Info.
 */
val LightInfo = Color(0xFF1E40AF)

val LightOnInfo = Color(0xFFFFFFFF)

val LightInfoContainer = Color(0xFFDBEAFE)

val LightOnInfoContainer = Color(0xFF1E3A8A)

val LightInfoSoft = Color(0xFFDBEAFE)

val LightSurfaceDim = Color(0xFFF5F6FA)

val LightSurface = Color(0xFFFAFAFA)

val LightSurfaceBright = Color(0xFFFFFFFF)

val LightSurfaceContainerLowest = Color(0xFFFFFFFF)

val LightSurfaceContainerLow = Color(0xFFF8FAFC)

val LightSurfaceContainer = Color(0xFFF5F6FA)

val LightSurfaceContainerHigh = Color(0xFFE2E8F0)

val LightSurfaceContainerHighest = Color(0xFFCBD5E1)

val LightOnSurface = Color(0xFF0F172A)

val LightOnSurfaceVariant = Color(0xFF475569)

val LightOutline = Color(0xFF94A3B8)

val LightOutlineVariant = Color(0xFFCBD5E1)

val LightInverseSurface = Color(0xFF0F172A)

val LightInverseOnSurface = Color(0xFFF8FAFC)

val LightInversePrimary = Color(0xFF93C5FD)

/**
 * Alpha byte 0x80 is 128 of 255, about 50% opacity, over the same 0x0F172A base used by
 * LightOnSurface and LightShadow.
 */
val LightScrim = Color(0x800F172A)

val LightShadow = Color(0xFF0F172A)

val DarkPrimary = Color(0xFF3B82F6)

val DarkOnPrimary = Color(0xFFFFFFFF)

val DarkPrimaryContainer = Color(0xFF1E3A8A)

val DarkOnPrimaryContainer = Color(0xFFBFDBFE)

val DarkSecondary = Color(0xFF94A3B8)

val DarkOnSecondary = Color(0xFF0F172A)

val DarkSecondaryContainer = Color(0xFF334155)

val DarkOnSecondaryContainer = Color(0xFFE2E8F0)

val DarkTertiary = Color(0xFF2DD4BF)

val DarkOnTertiary = Color(0xFF042F2E)

val DarkTertiaryContainer = Color(0xFF115E59)

val DarkOnTertiaryContainer = Color(0xFFCCFBF1)

val DarkError = Color(0xFFFF5C5C)

val DarkOnError = Color(0xFF690005)

val DarkErrorContainer = Color(0xFF93000A)

val DarkOnErrorContainer = Color(0xFFFFDAD6)

val DarkErrorSoft = Color(0xFF3F191B)

val DarkSuccess = Color(0xFF1B9C5E)

val DarkOnSuccess = Color(0xFF0F172A)

val DarkSuccessContainer = Color(0xFF1B2F28)

val DarkOnSuccessContainer = Color(0xFFE6F7F0)

val DarkSuccessSoft = Color(0xFF1B2F28)

val DarkWarning = Color(0xFFD97706)

val DarkOnWarning = Color(0xFF0F172A)

val DarkWarningContainer = Color(0xFF382A1A)

val DarkOnWarningContainer = Color(0xFFD97706)

val DarkWarningSoft = Color(0xFF382A1A)

val DarkInfo = Color(0xFF3B82F6)

val DarkOnInfo = Color(0xFFFFFFFF)

val DarkInfoContainer = Color(0xFF1E3A8A)

val DarkOnInfoContainer = Color(0xFFBFDBFE)

val DarkInfoSoft = Color(0xFF1E3A8A)

val DarkSurfaceDim = Color(0xFF0B0F19)

val DarkSurface = Color(0xFF0F172A)

val DarkSurfaceBright = Color(0xFF1E293B)

val DarkSurfaceContainerLowest = Color(0xFF020617)

val DarkSurfaceContainerLow = Color(0xFF0F172A)

val DarkSurfaceContainer = Color(0xFF1E293B)

val DarkSurfaceContainerHigh = Color(0xFF334155)

val DarkSurfaceContainerHighest = Color(0xFF475569)

val DarkOnSurface = Color(0xFFF8FAFC)

val DarkOnSurfaceVariant = Color(0xFF94A3B8)

val DarkOutline = Color(0xFF475569)

val DarkOutlineVariant = Color(0xFF334155)

val DarkInverseSurface = Color(0xFFF5F6FA)

val DarkInverseOnSurface = Color(0xFF0F172A)

val DarkInversePrimary = Color(0xFF1E40AF)

/**
 * Alpha byte 0xB3 is 179 of 255, about 70% opacity black.
 */
val DarkScrim = Color(0xB3000000)

val DarkShadow = Color(0xFF000000)

/**
 * 0xFFFFFFFF exceeds Int.MAX_VALUE, so Kotlin types it as Long; toInt() keeps the low 32 bits,
 * giving the ARGB Int -1 for APIs that take a packed Int color rather than a Compose Color.
 */
val LightNavBarColor = 0xFFFFFFFF.toInt()

/**
 * The set alpha bit makes this Int negative too; the RGB matches DarkSurface.
 */
val DarkNavBarColor = 0xFF0F172A.toInt()
