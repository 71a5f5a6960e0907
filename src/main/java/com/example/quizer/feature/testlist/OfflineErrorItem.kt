package com.example.quizer.feature.testlist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.example.quizer.feature.home.OfflineErrorView

/** Offline error view filling the list width and 60% of its height; retry refreshes the data. */
@Composable
internal fun LazyItemScope.OfflineErrorItem(
    viewModel: TestListViewModel,
) {
    // Retry refreshes without force, like the screen's other retries. The height is 60% of the
    // parent list's viewport.
    OfflineErrorView(
        onRetry = { viewModel.refreshCurrentData(force = false) },
        modifier = Modifier
            .fillParentMaxWidth()
            .fillParentMaxHeight(0.6f),
    )
}
