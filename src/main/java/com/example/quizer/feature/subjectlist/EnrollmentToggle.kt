/*
 * Flips a subject's enrollment on each call, deciding by the isEnrolled value fixed at
 * construction rather than by the list's current contents.
 */
package com.example.quizer.feature.subjectlist

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.quizer.domain.model.Subject

internal class EnrollmentToggle(
    private val isEnrolled: Boolean,
    private val enrolledList: SnapshotStateList<String>,
    private val subject: Subject
) : () -> Unit {
    override fun invoke() {
        // The contains check keeps the id from being added twice.
        if (isEnrolled) enrolledList.remove(subject.id) else if (!enrolledList.contains(subject.id)) enrolledList.add(subject.id)
    }
}
