/*
 * Lays out a bar with an outlined previous button and a next button filled in the primary colours.
 * After the 12 dp gap, each button takes half the row's width. The caller supplies the next label
 * and both actions, and showPrev decides whether the previous button exists at all.
 */
package com.example.quizer.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.quizer.core.ui.theme.Dimens

/**
 * Previous / next bar under a question. Without showPrev the left half stays empty, so the next
 * button keeps its place.
 */
@Composable
fun EliteBottomNavBar(
    showPrev: Boolean,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    nextText: String,
    modifier: Modifier = Modifier
) {
    // The Surface paints the bar in the surface colour and gives it an 8 dp shadow against the
    // content behind it.
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 8.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Decided on every recomposition, so the button appears or disappears as soon as
            // showPrev changes.
            if (showPrev) {
                OutlinedButton(
                    onClick = onPrevious,
                    modifier = Modifier.weight(1f).height(Dimens.ButtonHeight),
                    shape = RoundedCornerShape(Dimens.RadiusSmall)
                ) {
                    Text("Previous", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
            } else {
                // Weight 1 matches the previous button's weight, so the next button's width and
                // position are the same in both cases.
                Spacer(Modifier.weight(1f))
            }
            // Both buttons share Dimens.ButtonHeight and Dimens.RadiusSmall, so their heights and
            // corners line up.
            Button(
                onClick = onNext,
                modifier = Modifier.weight(1f).height(Dimens.ButtonHeight),
                shape = RoundedCornerShape(Dimens.RadiusSmall),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                )
            ) {
                // The label comes from the caller, while the previous label is fixed. Both use the
                // same size and weight.
                Text(nextText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
