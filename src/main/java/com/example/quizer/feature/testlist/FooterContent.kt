package com.example.quizer.feature.testlist

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Bottom gap so the last card clears the list's end.
 */
@Composable
internal fun FooterContent() {
    Spacer(Modifier.height(24.dp))
}
