/*
 * Builds the screen shown after a quiz. It scores the answers, loads and toggles bookmarks, and
 * switches between a three-tab view and a full-page question review. The score figures are
 * recomputed on every recomposition from questions and userAnswers. Bookmark ids live in
 * remembered state: a launched effect fills them once, and each successful toggle updates them.
 * isReviewMode picks which of the two bodies renders, and both back paths leave review mode before
 * falling through to onRestart.
 */
package com.example.quizer.feature.result

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.quizer.core.ui.components.EliteTopBar
import com.example.quizer.core.ui.theme.AppTheme
import com.example.quizer.data.repository.BookmarkRepository
import com.example.quizer.domain.model.LeaderboardEntry
import com.example.quizer.domain.model.QuizQuestionExt
import com.example.quizer.feature.result.components.ResultReviewSection
import com.example.quizer.feature.result.tabs.AnalysisTab
import com.example.quizer.feature.result.tabs.LeaderboardTab
import com.example.quizer.feature.result.tabs.SolutionsTab
import com.example.quizer.feature.testlist.LoadState

import java.util.Locale

import kotlinx.coroutines.launch

/**
 * userAnswers is keyed by position in questions, so every key must be a valid index into that list
 * or the scoring below throws.
 */
@Composable
fun ResultScreen(
    questions: List<QuizQuestionExt>,
    userAnswers: Map<Int, String>,
    timeTakenSeconds: Int = 0,
    onRestart: () -> Unit,
    leaderboardState: LoadState<List<LeaderboardEntry>>,
    onRefreshLeaderboard: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so the repository is created once while the screen stays in composition, not on
    // each recomposition.
    val bookmarkRepository = remember { BookmarkRepository(context) }
    // Starts empty, so solutions and review render with no bookmarks until the load finishes; a
    // failed load leaves it empty.
    val bookmarkedIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    
    // The Unit key runs this once when the screen enters composition; only success is handled, so
    // an error is silently ignored.
    LaunchedEffect(Unit) {
        bookmarkRepository.getBookmarkedQuestionIds().onSuccess { bookmarkedIds.value = it.toSet() }
    }
    
    var isReviewMode by remember { mutableStateOf(false) }
    // Set by the solutions tab's callback just before review mode turns on, so the review opens at
    // the question the user picked.
    var currentReviewIndex by remember { mutableIntStateOf(0) }
    var selectedTab by remember { mutableIntStateOf(0) }

    // Calculate Stats - Handle both ID and String matching for robustness
    val correctCount = userAnswers.count { (index, answer) ->
        val question = questions[index]
        // An answer counts as correct if it matches either the option id or the option text.
        answer == question.correctOptionId || answer == question.correctOptionStr
    }
    val total = questions.size
    // Example: 7 correct of 9 gives 77.777…, and 8 of 10 gives 80.0; with no questions the guard
    // returns 0.0 instead of dividing by zero.
    val accuracy = if (total > 0) {
        (correctCount / total.toDouble()) * 100
    } else {
        0.0
    }
    // Whole values drop the fraction ("80"), others keep one decimal ("77.8"); Locale.US keeps the
    // decimal separator a period on any device locale.
    val accuracyStr = if (accuracy % 1.0 == 0.0) accuracy.toInt().toString() else String.format(Locale.US, "%.1f", accuracy)

    // Handle back gestures
    BackHandler(enabled = true) {
        // Back is always intercepted here, so a back press from review returns to the tabs rather
        // than leaving the screen.
        if (isReviewMode) {
            isReviewMode = false
        } else {
            onRestart()
        }
    }

    Scaffold(
        topBar = {
            EliteTopBar(
                "Analysis",
                null,
                true,
                {
                    // Mirrors the BackHandler logic so the top bar's back action and the system
                    // back gesture behave the same.
                    if (isReviewMode) isReviewMode = false else onRestart()
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surfaceDim)
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Tab selection is kept while in review, so leaving review returns to the same tab.
            if (!isReviewMode) {
                // Tab Layout
                TabRow(
                    selectedTabIndex = selectedTab,
                    containerColor = MaterialTheme.colorScheme.surface,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                    indicator = { tabPositions ->
                        TabRowDefaults.SecondaryIndicator(
                            Modifier.tabIndicatorOffset(tabPositions[selectedTab]),
                            color = MaterialTheme.colorScheme.onSurface
                        )
                    },
                    divider = {
                        HorizontalDivider(color = AppTheme.colors.divider, thickness = 1.dp)
                    }
                ) {
                    // The order of this list must match the indexes handled by the when block
                    // below and stay within range for tabPositions in the indicator.
                    val tabs = listOf(
                        "Analysis",
                        "Solutions",
                        "Leaderboard"
                    )
                    tabs.forEachIndexed { index, title ->
                        Tab(
                            selected = selectedTab == index,
                            onClick = { selectedTab = index },
                            text = { 
                                Text(
                                    title, 
                                    fontWeight = FontWeight.Bold, 
                                    fontSize = 13.sp,
                                    color = if (selectedTab == index) 
                                        MaterialTheme.colorScheme.onSurface 
                                    else 
                                        MaterialTheme.colorScheme.onSurfaceVariant
                                ) 
                            }
                        )
                    }
                }

                // Any index other than 0, 1 or 2 would render nothing below the tab row.
                when (selectedTab) {
                    0 -> AnalysisTab(accuracy, accuracyStr, correctCount, total, timeTakenSeconds, leaderboardState, onRestart)
                    1 -> SolutionsTab(questions, userAnswers, bookmarkedIds.value, 
                        { qId -> 
                            scope.launch {
                                // A true result means the question is now bookmarked. A new set is
                                // assigned rather than mutated, so the state change triggers
                                // recomposition. A failure leaves the set unchanged.
                                bookmarkRepository.toggleBookmark(qId).onSuccess { isNowBookmarked ->
                                    bookmarkedIds.value = if (isNowBookmarked) bookmarkedIds.value + qId else bookmarkedIds.value - qId
                                }
                            }
                        },
                        { index -> currentReviewIndex = index; isReviewMode = true }
                    )
                    2 -> LeaderboardTab(leaderboardState, onRefreshLeaderboard)
                }
            } else {
                // Full Page Review Mode
                ResultReviewSection(
                    questions = questions,
                    userAnswers = userAnswers,
                    currentReviewIndex = currentReviewIndex,
                    onReviewIndexChange = { currentReviewIndex = it },
                    onBackToResult = { isReviewMode = false },
                    bookmarkedIds = bookmarkedIds.value,
                    onToggleBookmark = { qId -> 
                        scope.launch {
                            // Same toggle logic as the solutions tab, so both views show one
                            // shared bookmark state; changes to one must be copied to the other.
                            bookmarkRepository.toggleBookmark(qId).onSuccess { isNowBookmarked ->
                                bookmarkedIds.value = if (isNowBookmarked) bookmarkedIds.value + qId else bookmarkedIds.value - qId
                            }
                        }
                    }
                )
            }
        }
    }
}
