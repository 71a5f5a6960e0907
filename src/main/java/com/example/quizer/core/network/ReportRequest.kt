package com.example.quizer.core.network

/**
 * reportType is one of the report dialog's reasons; description may be empty.
 */
data class ReportRequest(
    val questionId: String?,
    val reportType: String?,
    val description: String?
)
