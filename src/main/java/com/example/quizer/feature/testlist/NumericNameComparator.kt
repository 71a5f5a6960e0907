/*
 * Sorts quiz sets by name after zero-padding every digit run to five characters, so "Set 2" ("Set
 * 00002") comes before "Set 10".
 */
package com.example.quizer.feature.testlist

import com.example.quizer.domain.model.QuizSet

class NumericNameComparator : Comparator<QuizSet> {
    override fun compare(a: QuizSet, b: QuizSet): Int {
        val aNormalized = a.name.replace(Regex("\\d+")) { it.value.padStart(5, '0') }
        val bNormalized = b.name.replace(Regex("\\d+")) { it.value.padStart(5, '0') }
        return aNormalized.compareTo(bNormalized)
    }
}
