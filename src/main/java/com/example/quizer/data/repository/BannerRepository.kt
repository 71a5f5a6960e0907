/*
 * Turns the server's banner list into a Flow of AppBanner lists and runs the request on the IO
 * dispatcher. The untyped JSON maps are read field by field, with numbers passed through safeInt.
 * A refused response becomes an IOException, and the flow is passed through retryOnNetworkError.
 */
package com.example.quizer.data.repository

import android.content.Context
import com.example.quizer.core.network.NetworkClient
import com.example.quizer.core.util.retryOnNetworkError
import com.example.quizer.core.util.safeInt
import com.example.quizer.domain.model.AppBanner
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class BannerRepository(private val context: Context) {
    private val api = NetworkClient.apiService

    /**
     * Throws IOException on failure, like SubjectRepository, so the caller shows an error. Banners
     * without an image are dropped.
     */
    fun getBanners(): Flow<List<AppBanner>> = flow {
        val response = api.getBanners()
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            // Data that is not a list gives an empty list, and entries that are not maps are
            // skipped. Because of type erasure, filterIsInstance only checks for Map, not the key
            // and value types.
            val banners = (body.data as? List<*>).orEmpty().filterIsInstance<Map<String, Any>>().mapNotNull { m ->
                val imageUrl = m["image_url"] as? String ?: return@mapNotNull null
                AppBanner(
                    id = safeInt(m["id"]),
                    title = m["title"] as? String,
                    imageUrl = imageUrl,
                    actionUrl = m["action_url"] as? String,
                    targetType = m["target_type"] as? String,
                    displayOrder = safeInt(m["display_order"])
                )
            }
            emit(banners)
        } else {
            // Thrown instead of emitting an empty list, so a failed fetch and a server that simply
            // has no banners stay distinguishable for the collector.
            throw IOException(body?.error ?: "Failed to fetch banners: ${response.code()}")
        }
    }.retryOnNetworkError().flowOn(Dispatchers.IO)
}
