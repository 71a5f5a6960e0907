/*
 * Drives the test list screen for one subject: on creation it loads the chapters and four
 * subject-wide set lists, then fetches sets for one chapter at a time into a per-chapter cache.
 * All results land in a single TestListUiState flow, and each list moves between Loading, Success
 * and Error on its own. Loading the chapters picks a selection and at once fetches that chapter's
 * sets, while later selectChapter calls fetch on demand. A network observer reruns the loads with
 * force when the connection comes back, or when it is online while a list is in error;
 * refreshCurrentData offers the same reload to the UI.
 */
package com.example.quizer.feature.testlist

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.quizer.core.network.NetworkMonitor
import com.example.quizer.core.network.NetworkStatus
import com.example.quizer.data.repository.QuizRepository
import com.example.quizer.data.repository.SubjectRepository
import com.example.quizer.domain.model.QuizSet
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Resolves the set list to show for the selected chapter, checked in order: a chapter load error
 * passes through with its message, and an empty chapter list gives an empty Success. A missing
 * selection, a missing cache entry or a null loadState all read as Loading.
 */
val TestListUiState.currentChapterSets: LoadState<List<QuizSet>>
    get() {
        if (chapters is LoadState.Error) return LoadState.Error(chapters.message)
        // No chapters at all: nothing to wait for, show an empty list
        if (chapters is LoadState.Success && chapters.data.isEmpty()) return LoadState.Success(emptyList())
        val id = selectedChapterId ?: return LoadState.Loading
        val state = chapterSetsCache[id] ?: return LoadState.Loading
        return state.loadState ?: LoadState.Loading
    }

class TestListViewModel(
    private val repository: QuizRepository,
    private val subjectRepository: SubjectRepository,
    private val networkMonitor: NetworkMonitor,
    private val subjectId: String,
    private val userId: Int,
    private val initialChapterId: String?,
    private val initialTabIdx: Int
) : ViewModel() {

    /**
     * Handles to the running loads, kept so that a reload can cancel the previous one before
     * starting anew, instead of letting two collectors write the same fields.
     */
    private var loadChaptersJob: Job? = null
    private var loadSubjectSetsJob: Job? = null

    /**
     * The starting tab comes from the constructor, and every list starts as Loading through the
     * state's defaults.
     */
    private val _uiState = MutableStateFlow(TestListUiState(selectedTabIndex = initialTabIdx))
    val uiState: StateFlow<TestListUiState> = _uiState.asStateFlow()

    /**
     * Both loads start at once and run concurrently; neither waits for the other.
     */
    init {
        loadChapters()
        loadSubjectSets()
        observeNetworkStatus()
    }

    private fun observeNetworkStatus() {
        viewModelScope.launch {
            // Collection begins only 1500 ms after creation, which gives the first loads time to
            // run before network changes can trigger a reload.
            delay(1500)
            
            // This is null before the first emission, so the first status can never count as
            // coming back online; only the error branch can fire then.
            var lastNetworkStatus: NetworkStatus? = null
            networkMonitor.status.collect { status ->
                val currentState = _uiState.value
                // Only the five top-level lists count here; an error inside chapterSetsCache does
                // not trigger this recovery.
                val isInError = currentState.chapters is LoadState.Error || 
                               currentState.practiceSets is LoadState.Error ||
                               currentState.fullTests is LoadState.Error ||
                               currentState.importantSets is LoadState.Error ||
                               currentState.allSubjectSets is LoadState.Error
                
                Log.d("QuizerNetworkVM", "TestList: collected status = $status, lastNetworkStatus = $lastNetworkStatus")
                
                // Only treat as "came online" if we were actually not online before.
                val wasOfflineBefore = lastNetworkStatus == NetworkStatus.Offline ||
                                      lastNetworkStatus == NetworkStatus.Losing
                
                val isNowOnline = status == NetworkStatus.Online
                
                // Example: Offline followed by Online reloads through the first branch, while
                // Online followed by Online reloads through the second only if some list is in
                // Error.
                if (wasOfflineBefore && isNowOnline) {
                    Log.d("QuizerNetworkVM", "TestList: Offline/Losing -> Online detected! Triggering force refresh...")
                    refreshCurrentData(force = true)
                } else if (isNowOnline && isInError) {
                    Log.d("QuizerNetworkVM", "TestList: Online status detected while in Error state! Recovering...")
                    refreshCurrentData(force = true)
                }
                
                // Updated after the checks, so each emission is compared with the one before it.
                lastNetworkStatus = status
            }
        }
    }

    private fun loadChapters() {
        Log.d("QuizerNetworkVM", "TestList: loadChapters() called")
        // Cancelling the old job stops its collector, so stale chapter results cannot overwrite
        // newer ones.
        loadChaptersJob?.cancel()
        // A list already shown stays on screen during a reload; only a missing or failed list
        // switches to Loading.
        if (_uiState.value.chapters !is LoadState.Success) {
            _uiState.update { it.copy(chapters = LoadState.Loading) }
        }
        loadChaptersJob = viewModelScope.launch {
            try {
                Log.d("QuizerNetworkVM", "TestList: API request started for chapters")
                subjectRepository.getChaptersForSubject(subjectId).collect { result ->
                    Log.d("QuizerNetworkVM", "TestList: API response received for chapters")
                    _uiState.update { state ->
                        val selectedId = if (initialChapterId != null && result.any { it.id == initialChapterId }) {
                            initialChapterId
                        } else if (state.selectedChapterId != null && result.any { it.id == state.selectedChapterId }) {
                            state.selectedChapterId
                        } else {
                            result.firstOrNull()?.id
                        }
                        state.copy(
                            chapters = LoadState.Success(result),
                            selectedChapterId = selectedId
                        )
                    }
                    
                    // Reads the state after the update so the fetch uses the selection just
                    // chosen; the fetch returns early if that chapter's sets are already loaded or
                    // being fetched.
                    _uiState.value.selectedChapterId?.let { id ->
                        fetchChapterSetsIfNeeded(id)
                    }
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that cancelling the job still ends the coroutine,
                // instead of showing up as a load error.
                if (e is CancellationException) throw e
                Log.e("QuizerNetworkVM", "TestList: loadChapters exception - ${e.message}", e)
                // A null exception message falls back to fixed text, so the Error state always has
                // a message to show.
                _uiState.update { it.copy(chapters = LoadState.Error(e.message ?: "Connection failed")) }
            }
        }
    }

    private fun loadSubjectSets() {
        Log.d("QuizerNetworkVM", "TestList: loadSubjectSets() called")
        loadSubjectSetsJob?.cancel()
        // The same rule as for chapters, applied to each list separately: loaded lists stay
        // visible and the others become Loading.
        _uiState.update {
            it.copy(
                practiceSets = if (it.practiceSets !is LoadState.Success) LoadState.Loading else it.practiceSets,
                fullTests = if (it.fullTests !is LoadState.Success) LoadState.Loading else it.fullTests,
                importantSets = if (it.importantSets !is LoadState.Success) LoadState.Loading else it.importantSets,
                allSubjectSets = if (it.allSubjectSets !is LoadState.Success) LoadState.Loading else it.allSubjectSets
            )
        }
        // One parent job holds four child coroutines, so cancelling loadSubjectSetsJob stops all
        // four at once.
        loadSubjectSetsJob = viewModelScope.launch {
            Log.d("QuizerNetworkVM", "TestList: API requests started for subject sets")
            
            // Each child catches its own failure, so one failing list ends in Error while its
            // siblings and the parent keep running; an uncaught exception would cancel them all.
            launch {
                try {
                    subjectRepository.getSubjectSets(subjectId, "practice").collect { data ->
                        _uiState.update { it.copy(practiceSets = LoadState.Success(data)) }
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Log.e("QuizerNetworkVM", "TestList: getSubjectSets practice exception - ${e.message}", e)
                    _uiState.update { it.copy(practiceSets = LoadState.Error(e.message ?: "Failed to load practice tests")) }
                }
            }
            launch {
                try {
                    subjectRepository.getSubjectSets(subjectId, "full").collect { data ->
                        _uiState.update { it.copy(fullTests = LoadState.Success(data)) }
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Log.e("QuizerNetworkVM", "TestList: getSubjectSets full exception - ${e.message}", e)
                    _uiState.update { it.copy(fullTests = LoadState.Error(e.message ?: "Failed to load full tests")) }
                }
            }
            launch {
                try {
                    subjectRepository.getSubjectSets(subjectId, "important").collect { data ->
                        _uiState.update { it.copy(importantSets = LoadState.Success(data)) }
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Log.e("QuizerNetworkVM", "TestList: getSubjectSets important exception - ${e.message}", e)
                    _uiState.update { it.copy(importantSets = LoadState.Error(e.message ?: "Failed to load bookmarks")) }
                }
            }
            // Unlike the three lists above, this one uses a separate repository call that takes no
            // set type.
            launch {
                try {
                    subjectRepository.getAllSubjectSets(subjectId).collect { data ->
                        _uiState.update { it.copy(allSubjectSets = LoadState.Success(data)) }
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Log.e("QuizerNetworkVM", "TestList: getAllSubjectSets exception - ${e.message}", e)
                    _uiState.update { it.copy(allSubjectSets = LoadState.Error(e.message ?: "Failed to load all sets")) }
                }
            }
        }
    }

    /**
     * Loads one chapter's sets into chapterSetsCache. Without force, it returns early when the
     * chapter is already loaded or a fetch is still active; with force, it cancels any running
     * fetch and always starts a new one.
     */
    fun fetchChapterSetsIfNeeded(chapterId: String, force: Boolean = false) {
        val currentState = _uiState.value.chapterSetsCache[chapterId]
        if (!force && currentState?.loadState is LoadState.Success) return
        if (force) {
            currentState?.fetchJob?.cancel()
        } else if (currentState?.fetchJob?.isActive == true) return

        // The entry is set to Loading inside the coroutine, so a forced fetch replaces already
        // loaded sets with Loading until the response arrives.
        val fetchJob = viewModelScope.launch {
            Log.d("QuizerNetworkVM", "TestList: API request started for chapter sets: $chapterId")
            _uiState.update {
                it.copy(
                    chapterSetsCache = it.chapterSetsCache + (chapterId to ChapterSetsState(LoadState.Loading, null))
                )
            }

            // Both the success entry and the error entry clear fetchJob, so a finished fetch no
            // longer counts as running.
            try {
                subjectRepository.getChapterDetail(subjectId, chapterId).collect { chapterDetail ->
                    Log.d("QuizerNetworkVM", "TestList: API response received for chapter sets: $chapterId")
                    _uiState.update {
                        it.copy(
                            chapterSetsCache = it.chapterSetsCache + (chapterId to ChapterSetsState(
                                loadState = LoadState.Success(chapterDetail.quizSets),
                                fetchJob = null
                            ))
                        )
                    }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e("QuizerNetworkVM", "TestList: fetchChapterSets exception - ${e.message}", e)
                _uiState.update {
                    it.copy(
                        chapterSetsCache = it.chapterSetsCache + (chapterId to ChapterSetsState(
                            loadState = LoadState.Error(e.message ?: "Failed to load chapter details"),
                            fetchJob = null
                        ))
                    )
                }
            }
        }
        // Remember the running job only if the chapter already has a cache entry
        _uiState.update {
            // The coroutine writes the entry, so it may not exist yet here; in that case the job
            // is not recorded, and the active-job check above cannot see it.
            val current = it.chapterSetsCache[chapterId]
            if (current != null) {
                it.copy(chapterSetsCache = it.chapterSetsCache + (chapterId to current.copy(fetchJob = fetchJob)))
            } else {
                it
            }
        }
    }

    /**
     * The selection changes at once; the fetch runs only if that chapter has no loaded sets and no
     * active fetch.
     */
    fun selectChapter(chapterId: String) {
        _uiState.update { it.copy(selectedChapterId = chapterId) }
        fetchChapterSetsIfNeeded(chapterId)
    }

    /**
     * Stores only the index; a tab change loads no data.
     */
    fun selectTab(index: Int) {
        _uiState.update { it.copy(selectedTabIndex = index) }
    }

    /**
     * Reloads subject sets and chapters, then forces a refetch of the selected chapter's sets.
     * Here force only bypasses the Loading guard and adds a log line, since the two loaders cancel
     * their previous jobs either way.
     */
    fun refreshCurrentData(force: Boolean = false) {
        Log.d("QuizerNetworkVM", "TestList: refreshCurrentData(force=$force)")
        val currentState = _uiState.value
        // Unless forced, skip while chapters are still loading.
        if (!force && currentState.chapters is LoadState.Loading) return

        if (force) {
            Log.d("QuizerNetworkVM", "TestList: Cancelling stale jobs")
        }

        loadSubjectSets()
        loadChapters()
        
        // Forcing cancels any fetch already running for this chapter and starts a fresh one, even
        // if its sets were loaded.
        _uiState.value.selectedChapterId?.let { 
            fetchChapterSetsIfNeeded(it, force = true) 
        }
    }

    /**
     * Returns the number of cached sets for a loaded chapter and 0 for one that is missing,
     * loading or failed. A 0 therefore does not tell an empty chapter from one not yet fetched;
     * isChapterFetched tells them apart.
     */
    fun getChapterSetCount(chapterId: String): Int {
        val state = _uiState.value.chapterSetsCache[chapterId]?.loadState
        return if (state is LoadState.Success) {
            state.data.size
        } else 0
    }

    /**
     * True only for a Success entry; Loading, Error or no entry give false.
     */
    fun isChapterFetched(chapterId: String): Boolean {
        return _uiState.value.chapterSetsCache[chapterId]?.loadState is LoadState.Success
    }
}
