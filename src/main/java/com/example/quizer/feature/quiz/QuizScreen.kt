/*
 * Draws one quiz session as a Compose screen. QuizScreen gets a QuizViewModel keyed by sessionKey,
 * collects its uiState and shows one of four views: a loading spinner, an empty-set message, the
 * result screen, or the current question with its options, explanation and navigation bar. Every
 * user action is forwarded to the view model, which owns the quiz state: selecting an answer,
 * bookmarking, reporting, moving between questions and going back. A lifecycle observer asks the
 * view model to pause whenever the app leaves the foreground. OptionCard picks each answer's
 * colours from its selected, correct and answered flags, and ReportDialog collects a report type
 * and a description before passing them to a callback.
 */
package com.example.quizer.feature.quiz

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.outlined.AccessTime
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.ReportProblem
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.quizer.core.ui.components.EliteBottomNavBar
import com.example.quizer.core.ui.components.EliteTopBar
import com.example.quizer.core.ui.components.RichText
import com.example.quizer.core.ui.components.parseInlineMarkdown
import com.example.quizer.core.ui.theme.AppTheme
import com.example.quizer.core.util.optionLabel
import com.example.quizer.data.repository.BookmarkRepository
import com.example.quizer.data.repository.QuizRepository
import com.example.quizer.domain.model.QuizSet
import com.example.quizer.feature.result.ResultScreen
import kotlinx.coroutines.launch

/**
 * The branches below are tried in order: not loaded, loaded but empty, finished or index out of
 * range, then the live question. The lifecycle observer and the BackHandler are registered before
 * the first early return, so they stay active in every one of these views.
 */
@Composable
fun QuizScreen(
    quizSet: QuizSet,
    userId: Int,
    isRestart: Boolean = false,
    quizRepository: QuizRepository,
    sessionKey: String,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The repository is remembered so it is built once per composition. It only reaches a view
    // model through the factory below.
    val bookmarkRepo = remember { BookmarkRepository(context) }

    // A view model already stored under sessionKey is returned as is, and the factory runs only
    // when none exists yet. So a new quizSet, userId or isRestart has no effect unless sessionKey
    // also changes.
    val viewModel: QuizViewModel = viewModel(
        key = sessionKey,
        factory = QuizViewModelFactory(quizRepository, bookmarkRepo, userId, quizSet, isRestart)
    )

    // Collection stops while the lifecycle is below STARTED, and each new state recomposes the
    // screen. The locals below are all read from this one state object.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val questions = uiState.questions
    val questionsLoaded = uiState.questionsLoaded
    val currentQuestionIndex = uiState.currentQuestionIndex
    val selectedAnswers = uiState.selectedAnswers
    val timeTakenPerQuestion = uiState.timeTakenPerQuestion
    val isFinished = uiState.isFinished
    val timeLeftSeconds = uiState.timeLeftSeconds
    val favoriteQuestionIds = uiState.favoriteQuestionIds

    // Auto-pause on app background
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner, so if the owner changes, the old observer is removed before a new
    // one is added.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_STOP) {
                // Moving to the background delivers ON_PAUSE and then ON_STOP, so the pause call
                // can run twice in a row. It runs in the remembered scope, which is cancelled when
                // QuizScreen leaves composition.
                scope.launch { viewModel.pauseQuizSession() }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Back button while the quiz is running
    BackHandler(enabled = !isFinished) {
        // Disabled once isFinished is true, so a back press on the result screen goes to the next
        // handler. exitQuiz receives onBack and decides whether and when to call it.
        scope.launch { viewModel.exitQuiz(onBack) }
    }

    // Until the view model reports the questions as loaded, only the spinner is shown. The return
    // skips the rest of the screen.
    if (!questionsLoaded) {
        Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceDim), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.height(16.dp))
                Text("Loading quiz...", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        return
    }

    // Reached only after loading has finished with zero questions. Go Back calls onBack directly
    // and does not go through the view model.
    if (questions.isEmpty()) {
        Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceDim), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                Text("No questions available for this set.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(16.dp))
                Button(
                    onClick = onBack,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary
                    )
                ) { Text("Go Back") }
            }
        }
        return
    }

    // This is null when the index is past the last question, for example index 10 in a 10-question
    // set. That case leads into the result branch below.
    val currentQuestion = questions.getOrNull(currentQuestionIndex)
    if (questions.isNotEmpty() && (isFinished || currentQuestion == null)) {
        if (!isFinished) {
            // This covers an index that ran past the end while isFinished is still false. Because
            // the effect is keyed on Unit, finishQuiz runs once while this branch stays composed,
            // and ResultScreen is drawn right away without waiting for it.
            LaunchedEffect(Unit) { viewModel.finishQuiz() }
        }
        // Adds up the seconds recorded per question. For example, entries {0: 12, 1: 30} give 42,
        // and a question that was never timed adds nothing.
        val totalTime = timeTakenPerQuestion.values.sum()
        val leaderboardState = uiState.leaderboardState
        ResultScreen(
            questions = questions,
            userAnswers = selectedAnswers, // These are IDs
            timeTakenSeconds = totalTime,
            onRestart = onBack,
            leaderboardState = leaderboardState,
            onRefreshLeaderboard = { viewModel.fetchLeaderboard() }
        )
        return
    }

    // Safe because non-null was verified above
    val question = currentQuestion!!
    // selectedAnswers is keyed by question index, and its value is the chosen option's ID, or the
    // option text when no ID exists. A non-null value locks the question, because every option's
    // click is then ignored and the correct answer is revealed.
    val selectedOption = selectedAnswers[currentQuestionIndex]
    val isAnswered = selectedOption != null
    // This remember sits after the early returns, so the snackbar state exists only while the
    // question view is composed. It is created fresh after a trip through another branch.
    val snackbarHostState = remember { SnackbarHostState() }

    // The top-bar timer appears only when the set has a positive duration and is shown as
    // hh:mm:ss, so 3725 seconds reads 01:02:05. The back arrow hands the current isFinished to
    // finishOrExit.
    Scaffold(
        topBar = {
            EliteTopBar(
                title = quizSet.name,
                timerText = if (quizSet.duration > 0) formatTime(timeLeftSeconds) else null,
                showBack = true,
                onBackClick = { scope.launch { viewModel.finishOrExit(isFinished, onBack) } }
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surfaceDim)
                .padding(padding)
        ) {
            // weight(1f) gives the scrolling area all the height left over, which keeps the bottom
            // navigation bar pinned beneath it.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
            ) {
                Spacer(Modifier.height(8.dp))

                // --- Info Row ---
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The counter is 1-based, so index 0 of 20 reads 1/20. The clock shows the
                    // time spent on this question only, and 00:00 when no entry exists yet.
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Text(
                            "${currentQuestionIndex + 1}/${questions.size}",
                            fontSize = 16.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface
                        )
                        Spacer(Modifier.width(12.dp))
                        Box(Modifier.width(1.dp).height(16.dp).background(MaterialTheme.colorScheme.outlineVariant))
                        Spacer(Modifier.width(12.dp))
                        Icon(Icons.Outlined.AccessTime, "Timer", Modifier.size(18.dp), MaterialTheme.colorScheme.onSurfaceVariant)
                        Spacer(Modifier.width(6.dp))
                        Text(formatTimeMMSS(timeTakenPerQuestion[currentQuestionIndex] ?: 0), fontSize = 16.sp, fontWeight = FontWeight.Normal, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }

                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        IconButton(onClick = { viewModel.setShowReportDialog(true) }, modifier = Modifier.size(40.dp)) {
                            Icon(Icons.Outlined.ReportProblem, "Report", tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(22.dp))
                        }
                        val currentQId = questions.getOrNull(currentQuestionIndex)?.id ?: ""
                        val isFavorite = favoriteQuestionIds.contains(currentQId)
                        // The ID is read again when the button is clicked, so a click with no
                        // current question does nothing.
                        IconButton(
                            onClick = { questions.getOrNull(currentQuestionIndex)?.id?.let { viewModel.toggleBookmark(it) } },
                            modifier = Modifier.size(40.dp)
                        ) {
                            // The filled icon and tertiary tint show when the current question's
                            // ID is in the view model's favourites set.
                            Icon(
                                imageVector = if (isFavorite) Icons.Filled.Bookmark else Icons.Outlined.BookmarkBorder,
                                contentDescription = "Save / Bookmark",
                                tint = if (isFavorite) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.size(22.dp)
                            )
                        }
                    }
                }

                Spacer(Modifier.height(4.dp))
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f), thickness = 1.dp)
                Spacer(Modifier.height(16.dp))

                // --- Question ---
                Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp), contentAlignment = Alignment.Center) {
                    RichText(
                        text = question.question,
                        fontSize = 17.sp,
                        textColor = MaterialTheme.colorScheme.onSurface
                    )
                }

                // --- Exam Metadata Row ---
                val examDetails = question.examDetails
                // Each exam entry becomes "exam year", or just the exam when the year is blank.
                // Entries are joined with commas and right-aligned under the question.
                if (!examDetails.isNullOrEmpty()) {
                    val prefixText = examDetails.joinToString(", ") { item ->
                        if (item.year.isBlank()) item.exam else "${item.exam} ${item.year}"
                    }
                    Text(
                        text = prefixText,
                        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 0.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
                        fontSize = 13.sp, fontStyle = FontStyle.Italic, fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.End
                    )
                }

                // The gap is smaller when the metadata line is present, which partly offsets the
                // space that line already takes above the options.
                Spacer(Modifier.height(if (!examDetails.isNullOrEmpty()) 12.dp else 24.dp))

                // --- Options ---
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // correctAnswer is first read as a position in optionIds. For example, "2"
                    // with three IDs gives optionIds[2]. If it is not a number or is out of range,
                    // the raw string itself is compared as an ID.
                    question.options.forEachIndexed { index, option ->
                        val label = optionLabel(index)
                        // Safely get the correct ID from the stored list
                        val correctIdx = question.correctAnswer.toIntOrNull() ?: -1
                        val correctId = if (correctIdx >= 0 && correctIdx < question.optionIds.size)
                            question.optionIds[correctIdx]
                        else question.correctAnswer

                        // If optionIds is shorter than options, the option text serves as its ID.
                        // Selection and correctness then compare text, which matches what
                        // selectAnswer stored for that option.
                        val optId = question.optionIds.getOrNull(index) ?: option
                        val isThisSelected = selectedAnswers[currentQuestionIndex] == optId
                        val isThisCorrect = optId == correctId

                        // The onClick check duplicates OptionCard's disabled clickable. Either one
                        // alone stops an answer from being changed once it is given.
                        OptionCard(
                            text = option,
                            label = label,
                            isSelected = isThisSelected,
                            isCorrect = isThisCorrect,
                            isAnswered = isAnswered,
                            onClick = { if (!isAnswered) viewModel.selectAnswer(optId) }
                        )
                    }
                }

                // The explanation is revealed only after an answer is chosen, and only if the text
                // is not blank.
                if (isAnswered) {
                    val expl = question.explanation
                    if (!expl.isNullOrBlank()) {
                        Spacer(Modifier.height(32.dp))
                        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                                Box(Modifier.width(4.dp).height(16.dp).background(MaterialTheme.colorScheme.primary, RoundedCornerShape(2.dp)))
                                Spacer(Modifier.width(8.dp))
                                Text("Explanation", fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.primary)
                            }
                            Spacer(Modifier.height(8.dp))
                            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f), thickness = 1.dp)
                            Spacer(Modifier.height(12.dp))
                            RichText(
                                text = expl,
                                fontSize = 15.sp,
                                textColor = MaterialTheme.colorScheme.onSurface
                            )
                        }
                    }
                }
                // The bottom nav bar that follows shows Finish on the last question and calls
                // finishQuiz. On every other question it advances, and the Previous button is
                // hidden on the first question.
                Spacer(Modifier.height(32.dp))
            }

            // --- Bottom Nav ---
            EliteBottomNavBar(
                onPrevious = { viewModel.prevQuestion() },
                showPrev = currentQuestionIndex > 0,
                onNext = {
                    if (currentQuestionIndex < questions.size - 1) viewModel.nextQuestion()
                    else viewModel.finishQuiz()
                },
                nextText = if (currentQuestionIndex == questions.size - 1) "Finish" else "Save & Next"
            )
        }
    }

    // The dialog opens its own window above the Scaffold. onSubmit does not hide it; it stays open
    // until showReportDialog turns false.
    if (uiState.showReportDialog) {
        ReportDialog(
            questionId = question.id,
            onDismiss = { viewModel.setShowReportDialog(false) },
            onSubmit = { type, desc ->
                viewModel.reportQuestion(type, desc)
                scope.launch {
                    // Dismissing the current snackbar first matters because showSnackbar suspends
                    // and shows messages one at a time. Without this, repeated submissions would
                    // wait behind the previous message.
                    snackbarHostState.currentSnackbarData?.dismiss()
                    snackbarHostState.showSnackbar(
                        "Report submitted — thanks for helping improve the quiz!"
                    )
                }
            }
        )
    }
}

/**
 * The selection and description are remembered inside the dialog, so each time the dialog is
 * composed again it starts with no type chosen and empty text.
 */
@Composable
fun ReportDialog(questionId: String, onDismiss: () -> Unit, onSubmit: (String, String) -> Unit) {
    var selectedType by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }

    // Each pair maps the text shown in the dialog to the type code passed to onSubmit.
    val reportOptions = listOf(
        "Wrong Question" to "wrong_question",
        "Wrong Answer" to "wrong_answer",
        "Typing Error" to "typing_error",
        "Out of Chapter/Subject" to "out_of_syllabus",
        "Question / Option not visible" to "content_issue",
        "Other" to "other"
    )

    // Tapping outside the dialog or pressing back calls onDismiss. Nothing is submitted in that
    // case.
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.fillMaxWidth(0.95f),
            shape = RoundedCornerShape(8.dp),
            color = MaterialTheme.colorScheme.surface
        ) {
            Column(Modifier.padding(20.dp)) {
                Text("Report Question", fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
                Spacer(Modifier.height(12.dp))
                // Inside this lambda, optionLabel is the pair's first element and hides the
                // imported optionLabel function.
                reportOptions.forEach { (optionLabel, optionType) ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable { selectedType = optionType }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The row and the radio button both set the same type, so tapping either
                        // one selects it.
                        RadioButton(selected = selectedType == optionType, onClick = { selectedType = optionType })
                        Spacer(Modifier.width(8.dp))
                        Text(optionLabel, color = MaterialTheme.colorScheme.onSurface)
                    }
                }
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Description (optional)") }
                )
                Spacer(Modifier.height(16.dp))
                // Submit is enabled only once a type is chosen. The description may be left empty
                // and is passed through as is.
                Button(
                    onClick = { onSubmit(selectedType, description) },
                    enabled = selectedType.isNotEmpty(),
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Submit") }
            }
        }
    }
}

/**
 * Order matters in each when block. Once answered, the correct option matches first and the wrong
 * selection matches second. The isSelected branch can therefore only apply before answering, so a
 * selected correct answer turns green rather than primary.
 */
@Composable
fun OptionCard(text: String, label: String, isSelected: Boolean, isCorrect: Boolean, isAnswered: Boolean, onClick: () -> Unit) {
    val bgColor = when {
        isAnswered && isCorrect -> AppTheme.colors.success.copy(alpha = 0.15f)
        isAnswered && isSelected && !isCorrect -> MaterialTheme.colorScheme.error.copy(alpha = 0.15f)
        isSelected -> MaterialTheme.colorScheme.primaryContainer
        else -> MaterialTheme.colorScheme.surfaceDim
    }
    val strokeColor = when {
        isAnswered && isCorrect -> AppTheme.colors.success
        isAnswered && isSelected && !isCorrect -> MaterialTheme.colorScheme.error
        isSelected -> MaterialTheme.colorScheme.primary
        else -> MaterialTheme.colorScheme.outline
    }
    // The border is drawn outside the clip on the same rounded shape. Clicks are disabled as soon
    // as the question is answered.
    Box(
        Modifier.fillMaxWidth()
            .border(0.5.dp, strokeColor, RoundedCornerShape(6.dp))
            .clip(RoundedCornerShape(6.dp))
            .background(bgColor)
            .clickable(enabled = !isAnswered, onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        Row(Modifier.padding(18.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // The label colour follows the same order as the background and stroke, with
            // onPrimaryContainer as the contrast for the selected, unanswered state.
            val labelColor = when {
                isAnswered && isCorrect -> AppTheme.colors.success
                isAnswered && isSelected && !isCorrect -> MaterialTheme.colorScheme.error
                isSelected -> MaterialTheme.colorScheme.onPrimaryContainer
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }
            // The option text beside the label gets weight(1f) and goes through inline markdown
            // parsing, so long text wraps rather than pushing the label off screen.
            Text(label, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = labelColor, fontStyle = FontStyle.Italic)
            Spacer(Modifier.width(12.dp))
            Text(
                parseInlineMarkdown(text), fontSize = 17.sp, fontWeight = FontWeight.Medium,
                color = MaterialTheme.colorScheme.onSurface, modifier = Modifier.weight(1f)
            )
        }
    }
}

// ── Helpers ──────────────────────────────────────────────────────

private fun formatTime(seconds: Int): String =
    "%02d:%02d:%02d".format(seconds / 3600, (seconds % 3600) / 60, seconds % 60)

/**
 * Minutes are not capped at 59, so 3725 seconds gives "62:05".
 */
private fun formatTimeMMSS(seconds: Int): String =
    "%02d:%02d".format(seconds / 60, seconds % 60)
