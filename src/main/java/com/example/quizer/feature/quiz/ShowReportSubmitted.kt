/*
 * Suspends until this fixed confirmation snackbar is dismissed or times out.
 */
package com.example.quizer.feature.quiz

import androidx.compose.material3.SnackbarHostState

internal suspend fun showReportSubmitted(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Report submitted successfully")
}
