package com.example.quizer.feature.home

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.quizer.core.network.NetworkMonitor
import com.example.quizer.core.network.NetworkStatus
import com.example.quizer.data.repository.BannerRepository
import com.example.quizer.data.repository.QuizRepository
import com.example.quizer.data.repository.SubjectRepository
import com.example.quizer.domain.model.AppBanner
import com.example.quizer.domain.model.RecentQuiz
import com.example.quizer.domain.model.Subject
import com.example.quizer.feature.testlist.LoadState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the home screen as four separately loaded sections plus two flags; each section starts as
 * Loading and moves to Success or Error on its own, so one failing request does not hide the
 * others.
 */
data class HomeUiState(
    val subjects: LoadState<List<Subject>> = LoadState.Loading,
    val allSubjects: LoadState<List<Subject>> = LoadState.Loading,
    val ongoingSessions: LoadState<List<RecentQuiz>> = LoadState.Loading,
    val banners: LoadState<List<AppBanner>> = LoadState.Loading,
    val isRefreshing: Boolean = false,
    val isUpdatingEnrollments: Boolean = false
)

class HomeViewModel(
    private val repository: QuizRepository,
    private val subjectRepository: SubjectRepository,
    private val bannerRepository: BannerRepository,
    private val networkMonitor: NetworkMonitor,
    private val userId: Int
) : ViewModel() {

    /**
     * Every writer changes this state through update with copy, so concurrent loaders only replace
     * the fields they touch.
     */
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * Each loader stores its Job so calling it again cancels the earlier collection first, which
     * keeps two collectors from writing the same field in turn.
     */
    private var loadSubjectsJob: Job? = null
    private var loadAllSubjectsJob: Job? = null
    private var loadOngoingSessionsJob: Job? = null
    private var loadBannersJob: Job? = null

    /**
     * Starts all four loads at construction, then begins watching the network; the watcher waits
     * before reacting, so these first loads are not cut short by a forced refresh.
     */
    init {
        loadSubjects()
        loadOngoingSessions()
        loadBanners()
        loadAllSubjects()
        observeNetworkStatus()
    }

    private fun observeNetworkStatus() {
        viewModelScope.launch {
            // Let the initial loads start before reacting to network status changes
            delay(1500)

            // Starts as null, so the first status collected never counts as a change from Offline
            // or Losing; on that first emission only the error branch below can start a refresh.
            var lastNetworkStatus: NetworkStatus? = null

            networkMonitor.status.collect { status ->
                val isInError = _uiState.value.subjects is LoadState.Error || _uiState.value.allSubjects is LoadState.Error
                
                // For example, collecting Offline and then Online forces a refresh, while Online
                // followed by Online does nothing unless a subjects list is in Error. The error
                // branch runs on each Online emission while the Error remains, so repeated Online
                // values keep forcing refreshes.
                if ((lastNetworkStatus == NetworkStatus.Offline || lastNetworkStatus == NetworkStatus.Losing) && status == NetworkStatus.Online) {
                    Log.d("QuizerNetworkVM", "Offline/Losing -> Online detected (post-startup)")
                    refresh(force = true)
                } else if (status == NetworkStatus.Online && isInError) {
                    Log.d("QuizerNetworkVM", "Online status detected while in Error state! Recovering...")
                    refresh(force = true)
                }
                lastNetworkStatus = status
            }
        }
    }

    private fun loadSubjects() {
        Log.d("QuizerNetworkVM", "loadSubjects() called")
        loadSubjectsJob?.cancel()
        loadSubjectsJob = viewModelScope.launch {
            // During a refresh the current list stays on screen instead of being swapped for
            // Loading; refresh sets isRefreshing before calling this.
            if (!_uiState.value.isRefreshing) {
                _uiState.update { it.copy(subjects = LoadState.Loading) }
            }
            try {
                Log.d("QuizerNetworkVM", "API request started")
                subjectRepository.getSubjects(enrolledOnly = true).collect { subjects ->
                    Log.d("QuizerNetworkVM", "API response received")
                    // Compares with the data already shown, using the list's equality; an equal
                    // result only clears isRefreshing and keeps the existing Success value.
                    val oldSubjects = (_uiState.value.subjects as? LoadState.Success)?.data
                    if (oldSubjects != subjects) {
                        Log.d("QuizerNetworkVM", "UI state updated")
                        _uiState.update { it.copy(subjects = LoadState.Success(subjects), isRefreshing = false) }
                    } else {
                        Log.d("QuizerNetworkVM", "UI state updated")
                        _uiState.update { it.copy(isRefreshing = false) }
                    }
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so a job cancelled by a newer call to this method ends
                // quietly rather than being reported as an Error.
                if (e is CancellationException) throw e
                Log.e("QuizerNetworkVM", "loadSubjects exception caught - " + e.message, e)
                Log.d("QuizerNetworkVM", "UI state updated")
                // Falls back to a fixed message when the exception carries none; isRefreshing is
                // cleared here too so a failed refresh does not leave the indicator running.
                _uiState.update { it.copy(subjects = LoadState.Error(e.message ?: "Connection failed"), isRefreshing = false) }
            }
        }
    }

    fun refreshEnrolledSubjects() {
        loadSubjects()
    }

    /**
     * Unlike loadSubjects, this never touches isRefreshing; only loadSubjects and loadBanners
     * clear that flag, whichever of them emits or fails first.
     */
    fun loadAllSubjects() {
        Log.d("QuizerNetworkVM", "loadAllSubjects() called")
        loadAllSubjectsJob?.cancel()
        loadAllSubjectsJob = viewModelScope.launch {
            if (!_uiState.value.isRefreshing) {
                _uiState.update { it.copy(allSubjects = LoadState.Loading) }
            }
            try {
                Log.d("QuizerNetworkVM", "loadAllSubjects: API request started")
                subjectRepository.getSubjects(enrolledOnly = false).collect { subjects ->
                    Log.d("QuizerNetworkVM", "loadAllSubjects: API response received, size = ${subjects.size}")
                    val oldSubjects = (_uiState.value.allSubjects as? LoadState.Success)?.data
                    if (oldSubjects != subjects) {
                        _uiState.update { it.copy(allSubjects = LoadState.Success(subjects)) }
                    }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e("QuizerNetworkVM", "loadAllSubjects: exception caught - " + e.message, e)
                _uiState.update { it.copy(allSubjects = LoadState.Error(e.message ?: "Connection failed")) }
            }
        }
    }

    /**
     * The flag is set before the coroutine launches, so the UI sees the update in progress at
     * once. On success both subject lists are reloaded; onComplete runs after those reloads are
     * launched, not after they finish.
     */
    fun updateEnrollments(subjectIds: List<Int>, onComplete: (Boolean) -> Unit = {}) {
        _uiState.update { it.copy(isUpdatingEnrollments = true) }
        viewModelScope.launch {
            val success = subjectRepository.updateEnrollments(subjectIds)
            _uiState.update { it.copy(isUpdatingEnrollments = false) }
            if (success) {
                loadSubjects()
                loadAllSubjects()
            }
            onComplete(success)
        }
    }

    /**
     * Does not reset this section to Loading first, so any previous value stays visible until the
     * new emission or error arrives.
     */
    private fun loadOngoingSessions() {
        Log.d("QuizerNetworkVM", "loadOngoingSessions() called")
        loadOngoingSessionsJob?.cancel()
        loadOngoingSessionsJob = viewModelScope.launch {
            try {
                Log.d("QuizerNetworkVM", "loadOngoingSessions: API request started")
                repository.getOngoingSessions().collect { sessions ->
                    Log.d("QuizerNetworkVM", "loadOngoingSessions: API response received, size = ${sessions.size}")
                    _uiState.update { it.copy(ongoingSessions = LoadState.Success(sessions)) }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e("QuizerNetworkVM", "loadOngoingSessions: exception caught - " + e.message, e)
                _uiState.update { it.copy(ongoingSessions = LoadState.Error(e.message ?: "Failed to load ongoing sessions")) }
            }
        }
    }

    private fun loadBanners() {
        Log.d("QuizerNetworkVM", "loadBanners() called")
        loadBannersJob?.cancel()
        loadBannersJob = viewModelScope.launch {
            try {
                Log.d("QuizerNetworkVM", "loadBanners: API request started")
                bannerRepository.getBanners().collect { banners ->
                    Log.d("QuizerNetworkVM", "loadBanners: API response received, size = ${banners.size}")
                    // Clearing isRefreshing here means a refresh can end once banners arrive, even
                    // if subjects are still loading.
                    _uiState.update { it.copy(banners = LoadState.Success(banners), isRefreshing = false) }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e("QuizerNetworkVM", "loadBanners: exception caught - " + e.message, e)
                _uiState.update { it.copy(banners = LoadState.Error(e.message ?: "Failed to load banners"), isRefreshing = false) }
            }
        }
    }

    /**
     * A forced call skips the guard below; any earlier jobs are cancelled inside each load method
     * when it starts again.
     */
    fun refresh(force: Boolean = false) {
        Log.d("QuizerNetworkVM", "refresh(force=$force)")
        if (force) {
            Log.d("QuizerNetworkVM", "Cancelling stale jobs")
        } else {
            // A plain refresh is ignored while one is already running or the enrolled subjects are
            // still loading; for example, a pull-to-refresh during the first load does nothing.
            if (_uiState.value.isRefreshing || _uiState.value.subjects is LoadState.Loading) return
        }
        _uiState.update { it.copy(isRefreshing = true) }
        loadSubjects()
        loadOngoingSessions()
        loadBanners()
        loadAllSubjects()
    }
    
    /**
     * Unlike refresh, this puts every section back to Loading and clears isRefreshing, so the
     * loaders show their loading state instead of keeping old content.
     */
    fun retry() {
        _uiState.update { it.copy(
            subjects = LoadState.Loading,
            allSubjects = LoadState.Loading,
            ongoingSessions = LoadState.Loading,
            banners = LoadState.Loading,
            isRefreshing = false
        ) }
        loadSubjects()
        loadOngoingSessions()
        loadBanners()
        loadAllSubjects()
    }
}
