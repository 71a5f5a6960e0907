/*
 * Maps a boolean, such as a switch's checked value, onto a shared observable id list: true adds
 * the subject's id once, false removes it.
 */
package com.example.quizer.feature.subjectlist

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.quizer.domain.model.Subject

internal class EnrollmentSwitchListener(private val enrolledList: SnapshotStateList<String>, private val subject: Subject) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        if (it) {
            if (!enrolledList.contains(subject.id)) {
                enrolledList.add(subject.id)
            }
        } else {
            // Removing an id that is not listed leaves the list unchanged.
            enrolledList.remove(subject.id)
        }
    }
}
