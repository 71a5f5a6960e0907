/*
 * Pairs an exam name with a year, both kept as strings.
 */
package com.example.quizer.domain.model

data class ExamDetail(
    val exam: String,
    val year: String
)
