/*
 * JSON body naming the question whose bookmark state gets toggled.
 */
package com.example.quizer.core.network

data class BookmarkRequest(val questionId: Int)
