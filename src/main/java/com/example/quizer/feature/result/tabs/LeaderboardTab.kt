/*
 * Shows the result screen's leaderboard as one of three views chosen from LoadState: a centred
 * spinner while loading, a message with a Retry button on an error or an empty list, and a lazy
 * list of LeaderboardRow items on success. The error and empty cases share LeaderboardMessage, so
 * both offer the same retry path through onRefresh, and the tab keeps no state of its own.
 */
package com.example.quizer.feature.result.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.quizer.domain.model.LeaderboardEntry
import com.example.quizer.feature.result.components.LeaderboardRow
import com.example.quizer.feature.testlist.LoadState

/**
 * Ranked rows as the view model ordered them. A failed load, or an empty board, offers Retry,
 * which calls onRefresh.
 */
@Composable
fun LeaderboardTab(
    leaderboardState: LoadState<List<LeaderboardEntry>>,
    onRefresh: () -> Unit
) {
    // An Error shows its message text exactly as the state carries it.
    when (leaderboardState) {
        is LoadState.Loading -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
            }
        }
        is LoadState.Error -> LeaderboardMessage(leaderboardState.message, onRefresh)
        is LoadState.Success -> {
            // An empty success list gets the same message-and-Retry view as a failure, so the tab
            // is never left blank.
            if (leaderboardState.data.isEmpty()) {
                LeaderboardMessage("No attempts on the leaderboard yet.", onRefresh)
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(vertical = 10.dp)
                ) {
                    // Rows are keyed by userId, so each entry needs a distinct userId; Compose
                    // rejects duplicate keys in a lazy list.
                    items(leaderboardState.data, key = { it.userId }) { entry ->
                        LeaderboardRow(entry = entry)
                    }
                }
            }
        }
    }
}

/**
 * Fills the available space and centres the message and button as one group; the 32dp padding
 * keeps long messages off the edges.
 */
@Composable
private fun LeaderboardMessage(message: String, onRetry: () -> Unit) {
    Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
            Text(
                message,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(16.dp))
            OutlinedButton(onClick = onRetry) { Text("Retry") }
        }
    }
}
