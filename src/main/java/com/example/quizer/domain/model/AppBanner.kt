/*
 * Data for one banner: image URL, optional title, action link, target type and display order.
 */
package com.example.quizer.domain.model

data class AppBanner(
    val id: Int,
    val title: String?,
    val imageUrl: String,
    val actionUrl: String?,
    val targetType: String?,
    val displayOrder: Int
)
