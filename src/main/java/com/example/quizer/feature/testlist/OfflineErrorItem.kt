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
    // Retry refreshes with silentRefresh set to true. The height is 60% of the parent list's
    // viewport.
    OfflineErrorView(
        onRetry = { viewModel.refreshCurrentData(silentRefresh = true) },
        modifier = Modifier
            .fillParentMaxWidth()
            .fillParentMaxHeight(0.6f),
    )
}
