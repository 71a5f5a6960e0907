package com.example.quizer.feature.subjectlist

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Shows a button that empties the search query, only while the query is not empty.
@Composable
internal fun SearchClearButton(searchQuery: MutableState<String>) {
    // Nothing is shown for an empty query, so no clear action is offered.
    if (searchQuery.value.isNotEmpty()) {
        // Setting an empty query also hides this button on the next recomposition.
        IconButton(onClick = { searchQuery.value = "" }) {
            Icon(Icons.Default.Clear, contentDescription = null)
        }
    }
}
