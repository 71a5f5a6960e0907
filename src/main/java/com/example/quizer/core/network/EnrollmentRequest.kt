/*
 * Body listing the subject ids sent to the enrollment endpoint.
 */
package com.example.quizer.core.network

data class EnrollmentRequest(
    val subjectIds: List<Int>
)
