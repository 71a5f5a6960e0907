package com.example.quizer.core.network

/**
 * Losing means the current network is about to drop; the banner treats it like Offline.
 */
enum class NetworkStatus { Online, Offline, Losing }
