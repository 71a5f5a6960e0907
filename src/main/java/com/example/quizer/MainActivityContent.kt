/*
 * Shows the one screen named by currentScreen inside the app theme, lays the network banner over
 * its top edge, and switches screens by assigning that name from the screens' callbacks. Signing
 * in sets userId, and that starts the profile load. Signing out, from the profile screen or from a
 * refused session renewal, resets userId and the profile and returns to login. The home and
 * test-list callbacks write the subject, chapter, tab, quiz set, restart flag and session key
 * before they switch, so the test-list and quiz branches find those values already set.
 */
package com.example.quizer

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.quizer.core.network.NetworkClient
import com.example.quizer.core.network.NetworkStatus
import com.example.quizer.core.prefs.ThemePrefs
import com.example.quizer.core.ui.components.NetworkStatusBanner
import com.example.quizer.core.ui.theme.AppExtendedColors
import com.example.quizer.core.ui.theme.QuizerTheme
import com.example.quizer.data.auth.AuthManager
import com.example.quizer.domain.model.QuizSet
import com.example.quizer.domain.model.Subject
import com.example.quizer.domain.model.User
import com.example.quizer.feature.auth.LoginScreen
import com.example.quizer.feature.home.HomeScreen
import com.example.quizer.feature.home.homeViewModel
import com.example.quizer.feature.profile.ProfileScreen
import com.example.quizer.feature.quiz.QuizScreen
import com.example.quizer.feature.subjectlist.SubjectListScreen
import com.example.quizer.feature.testlist.TestListScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.launch

/**
 * Routes between the screens by name and holds the state they share: the signed-in user and what
 * was picked on the way to a quiz, so coming back restores the test list where it was left.
 */
@Composable
fun MainActivityContent(
    isDark: Boolean,
    appColors: AppExtendedColors,
    activity: MainActivity,
    themeMode: MutableIntState,
    networkStatus: NetworkStatus
) {
    // Re-applied whenever the theme flips, so the bars follow the palette at once.
    LaunchedEffect(isDark, appColors) { applySystemBarStyles(activity, appColors, isDark) }

    // The container supplies every repository and the network monitor handed to the screens below.
    val container = activity.appContainer
    val scope = rememberCoroutineScope()
    // Starts from the stored user id. The value 0 stands for no signed-in user: signedOut writes
    // it, and the profile load skips it.
    val userId = remember { mutableIntStateOf(AuthManager.getUserId(activity)) }
    // Filled by the login callback or by the profile load, and cleared on sign-out. It is passed
    // to home and profile as state, so they see each update.
    val userProfile = remember { mutableStateOf<User?>(null) }
    // A saved session skips sign-in; a user with no enrolled subject starts by choosing some.
    val currentScreen = remember {
        // Chosen once, because remember keeps it. Later changes come only from the callbacks below
        // and from signedOut.
        mutableStateOf(
            when {
                AuthManager.getToken(activity) == null -> "login"
                AuthManager.hasEnrolledSubjects(activity) -> "home"
                else -> "subjects"
            }
        )
    }
    // The back target of the quiz screen. Null falls back to home.
    val previousScreen = remember { mutableStateOf<String?>(null) }
    // A null set makes the quiz branch return from the Box content, so neither the quiz nor the
    // banner is drawn for that pass.
    val selectedQuizSet = remember { mutableStateOf<QuizSet?>(null) }
    // Kept after leaving the test list, so opening the same subject again restores its chapter and
    // tab.
    val selectedSubject = remember { mutableStateOf<Subject?>(null) }
    // The chapter last chosen in the test list, written back through onChapterSelected. Opening a
    // different subject resets it to null.
    val selectedChapterId = remember { mutableStateOf<String?>(null) }
    // The tab last chosen in the test list, written back through onTabChanged. Opening a different
    // subject resets it to 0.
    val selectedTabIdx = remember { mutableIntStateOf(0) }
    // Passed to the quiz as isRestart and always set together with the quiz set.
    val isQuizRestart = remember { mutableStateOf(false) }
    // Rebuilt on every pick from the set id and the current time. Set 12 gives "session_12_"
    // followed by the milliseconds, so picking the same set twice yields two distinct keys.
    val quizSessionKey = remember { mutableStateOf("") }

    // Shared by the profile screen's sign-out and the session-expiry collector. Setting userId to
    // 0 also re-runs the profile effect, which then does nothing.
    val signedOut = {
        userId.intValue = 0
        userProfile.value = null
        currentScreen.value = "login"
    }
    // A refused session renewal has already cleared the saved session; one refused before this
    // collector started is seen from the cleared token.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this collector starts once and runs for as long as this content stays
        // composed.
        NetworkClient.sessionExpired
            .onSubscription { if (AuthManager.getToken(activity) == null) emit(Unit) }
            .collect { signedOut() }
    }
    // Re-runs whenever userId changes, so the profile is fetched both at start with a saved id and
    // after sign-in. A failed fetch leaves the current profile in place.
    LaunchedEffect(userId.intValue) {
        if (userId.intValue != 0) container.profileRepository.getProfile().onSuccess { userProfile.value = it }
    }
    // The subject list goes back home only when it was opened from there, not at first landing.
    val backToHome = currentScreen.value == "testlist" || currentScreen.value == "profile" ||
        (currentScreen.value == "subjects" && AuthManager.hasEnrolledSubjects(activity))
    // Enabled only on those screens. Elsewhere, including login, the quiz and the first subject
    // choice, back is left to other handlers or to the system.
    BackHandler(enabled = backToHome) {
        currentScreen.value = "home"
    }

    // QuizerTheme picks the Material scheme from isDark. In this function, appColors reaches only
    // the system-bar styling above.
    QuizerTheme(isDark = isDark) {
        // The Box stacks the banner on top of whichever screen is shown.
        Box(Modifier.fillMaxSize()) {
            // A name matching no branch shows only the banner.
            when (currentScreen.value) {
                "login" -> LoginScreen(authRepository = container.authRepository) { user ->
                    scope.launch {
                        // The enrolled-only listing records whether this user has chosen subjects.
                        runCatching { container.subjectRepository.getSubjects(enrolledOnly = true).first() }
                        // Profile and id are set before the screen switch, and setting userId
                        // starts the profile fetch.
                        userProfile.value = user
                        userId.intValue = user.id
                        // Reads the flag after the listing above has finished, whether it
                        // succeeded or its failure was swallowed by runCatching.
                        currentScreen.value = if (AuthManager.hasEnrolledSubjects(activity)) "home" else "subjects"
                    }
                }
                "subjects" -> SubjectListScreen(
                    subjectRepository = container.subjectRepository,
                    viewModel = homeViewModel(container, userId.intValue),
                    onDone = { currentScreen.value = "home" }
                )
                "home" -> HomeScreen(
                    viewModel = homeViewModel(container, userId.intValue),
                    userProfile = userProfile,
                    themeMode = themeMode.intValue,
                    onThemeChange = { mode ->
                        ThemePrefs.setThemeMode(activity, mode)
                        themeMode.intValue = mode
                    },
                    onProfileClick = { currentScreen.value = "profile" },
                    onManageSubjects = { currentScreen.value = "subjects" },
                    onSubjectClick = { subject ->
                        if (subject.id != selectedSubject.value?.id) {
                            // A different subject opens with no chapter and the first tab.
                            // Reopening the same subject keeps both.
                            selectedChapterId.value = null
                            selectedTabIdx.intValue = 0
                        }
                        selectedSubject.value = subject
                        currentScreen.value = "testlist"
                    },
                    onContinueClick = { recent ->
                        scope.launch {
                            // Runs in a coroutine. The state holders are passed in, so
                            // loadRecentQuiz can set the quiz and switch screens itself.
                            loadRecentQuiz(
                                activity, recent, selectedQuizSet, selectedSubject, selectedChapterId,
                                isQuizRestart, quizSessionKey, previousScreen, currentScreen
                            )
                        }
                    }
                )
                "testlist" -> TestListScreen(
                    subject = selectedSubject.value ?: return@Box,
                    repository = container.quizRepository,
                    subjectRepository = container.subjectRepository,
                    networkMonitor = container.networkMonitor,
                    userId = userId.intValue,
                    initialChapterId = selectedChapterId.value,
                    initialTabIdx = selectedTabIdx.intValue,
                    onChapterSelected = { selectedChapterId.value = it },
                    onTabChanged = { selectedTabIdx.intValue = it },
                    onBack = { currentScreen.value = "home" },
                    onSetSelected = { set, isRestart ->
                        selectedQuizSet.value = set
                        isQuizRestart.value = isRestart
                        quizSessionKey.value = "session_${set.id}_${System.currentTimeMillis()}"
                        previousScreen.value = "testlist"
                        currentScreen.value = "quiz"
                    }
                )
                "quiz" -> QuizScreen(
                    quizSet = selectedQuizSet.value ?: return@Box,
                    userId = userId.intValue,
                    isRestart = isQuizRestart.value,
                    quizRepository = container.quizRepository,
                    sessionKey = quizSessionKey.value,
                    onBack = { currentScreen.value = previousScreen.value ?: "home" }
                )
                "profile" -> ProfileScreen(
                    profileRepository = container.profileRepository,
                    authRepository = container.authRepository,
                    userProfile = userProfile,
                    onBack = { currentScreen.value = "home" },
                    onSignedOut = signedOut
                )
            }
            // Placed after the screen, so it is drawn on top of it, centred at the top edge.
            NetworkStatusBanner(networkStatus, Modifier.align(Alignment.TopCenter))
        }
    }
}
