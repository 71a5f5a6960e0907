/*
 * Acts as a flow collector that turns each emitted subject list into Compose state for the screen.
 */
package com.example.quizer.feature.subjectlist

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.quizer.domain.model.Subject
import kotlinx.coroutines.flow.FlowCollector

// Stores the loaded subjects, rebuilds the enrolled ids from them and ends loading.
internal class SubjectsCollector(
    private val enrolledList: SnapshotStateList<String>,
    private val allSubjects: MutableState<List<Subject>>,
    private val isLoading: MutableState<Boolean>,
) : FlowCollector<List<Subject>> {
    override suspend fun emit(value: List<Subject>) {
        allSubjects.value = value
        // Clearing first makes the ids mirror only the latest emission; subjects a (enrolled) and
        // b (not) leave exactly [a.id].
        enrolledList.clear(); value.forEach { if (it.isEnrolled) enrolledList.add(it.id) }
        // Set last, so loading ends only after both updates are in place.
        isLoading.value = false
    }
}
