package com.example.quizer.core.util

import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.retry

const val NETWORK_RETRIES = 2L
const val NETWORK_RETRY_DELAY_MS = 1000L

/**
 * Re-runs the flow after an IOException, at most NETWORK_RETRIES times with a pause before each
 * try; the last failure, and any other exception, reaches the collector.
 */
fun <T> Flow<T>.retryOnNetworkError(): Flow<T> = retry(NETWORK_RETRIES) { cause ->
    (cause is IOException).also { if (it) delay(NETWORK_RETRY_DELAY_MS) }
}
