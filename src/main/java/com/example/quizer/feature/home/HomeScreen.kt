/*
 * Builds the home screen: a navigation drawer around a scaffold whose pull-to-refresh list shows
 * promo banners, cards for unfinished quizzes, and the subjects in rows of two. Content comes from
 * HomeViewModel.uiState, where banners, ongoing sessions and subjects are LoadState values.
 * homeViewModel builds the view model through HomeViewModelFactory from the AppContainer and keys
 * it by user id. The screen refreshes on entering the composition and on pull. A subject error
 * replaces the whole list with OfflineErrorView, and drawer actions go back through callbacks.
 */
package com.example.quizer.feature.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.quizer.AppContainer
import com.example.quizer.core.network.NetworkClient
import com.example.quizer.core.ui.components.InitialAvatar
import com.example.quizer.domain.model.RecentQuiz
import com.example.quizer.domain.model.Subject
import com.example.quizer.domain.model.User
import com.example.quizer.feature.home.components.PromoBanner
import com.example.quizer.feature.home.components.SubjectCard
import com.example.quizer.feature.testlist.LoadState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Read on every access, so a changed server setting is followed.
 */
internal val BASE_IMAGE_URL get() = NetworkClient.SERVER_BASE

/**
 * HomeViewModel takes constructor arguments, so ViewModelProvider needs this factory to build it.
 */
class HomeViewModelFactory(
    private val container: AppContainer,
    private val userId: Int,
) : ViewModelProvider.Factory {

    /**
     * modelClass is not consulted, since the factory always builds a HomeViewModel. The cast
     * therefore holds only for requests of that class, which is what homeViewModel makes.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = HomeViewModel(
        container.quizRepository, container.subjectRepository, container.bannerRepository,
        container.networkMonitor, userId
    ) as T
}

/**
 * One instance per signed-in user, shared by the home and subject list screens.
 */
@Composable
fun homeViewModel(container: AppContainer, userId: Int): HomeViewModel =
    viewModel(key = "home_$userId", factory = HomeViewModelFactory(container, userId))

/**
 * userProfile is state shared with other screens: here it is only passed to the top bar and
 * drawer, while the profile screen writes to it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    userProfile: MutableState<User?>,
    themeMode: Int,
    onThemeChange: (Int) -> Unit,
    onProfileClick: () -> Unit,
    onManageSubjects: () -> Unit,
    onSubjectClick: (Subject) -> Unit,
    onContinueClick: (RecentQuiz) -> Unit
) {
    // Collection pauses while the lifecycle is below STARTED, so no state is collected while the
    // screen is in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Coming back from a quiz or another screen reloads, so the continue cards show the saved progress.
    LaunchedEffect(viewModel) { viewModel.refresh() }
    val scope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // currentValue changes only once the drawer settles, so this stays false during the opening
    // animation; derivedStateOf makes readers recompose only when it flips.
    val isDrawerFullyOpen = remember(drawerState) { derivedStateOf { drawerState.currentValue == DrawerValue.Open } }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            HomeDrawerSheet(scope, drawerState, onProfileClick, isDrawerFullyOpen, userProfile, themeMode, onThemeChange)()
        }
    ) {
        Scaffold(topBar = { HomeTopBar(scope, drawerState, userProfile)() }) { padding ->
            PullToRefreshBox(
                isRefreshing = uiState.isRefreshing,
                onRefresh = { viewModel.refresh() },
                modifier = Modifier.fillMaxSize().padding(padding)
            ) {
                val subjects = uiState.subjects
                // A subject error takes over the whole area, even if banners and continue cards
                // loaded. The early return skips the list, so only the retry view is drawn.
                if (subjects is LoadState.Error) {
                    OfflineErrorView(onRetry = viewModel::retry, modifier = Modifier.fillMaxSize())
                    return@PullToRefreshBox
                }
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    (uiState.banners as? LoadState.Success)?.data?.takeIf { it.isNotEmpty() }?.let { banners ->
                        item { PromoBanner(banners) }
                    }
                    // Sessions that are loading or failed give an empty list, so no continue cards
                    // appear and no error is shown for them.
                    val ongoing = (uiState.ongoingSessions as? LoadState.Success)?.data.orEmpty()
                    // Keys are built from setId, so the list must hold at most one entry per set,
                    // because LazyColumn requires unique keys.
                    items(ongoing, key = { "recent_${it.setId}" }) { recent ->
                        ContinueCard(recent, RecentQuizContinueAction(onContinueClick, recent))
                    }
                    item {
                        Row(
                            Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text("My Subjects", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                            TextButton(onClick = onManageSubjects) { Text("Manage") }
                        }
                    }
                    // Subjects are laid out two per row, and each row is keyed by its first
                    // subject's id. For example, subjects A to E give the rows [A,B], [C,D] and
                    // [E], keyed A, C and E.
                    when (subjects) {
                        is LoadState.Success -> items(subjects.data.chunked(2), key = { row -> row.first().id }) { row ->
                            Row(
                                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                                horizontalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                row.forEach { subject ->
                                    SubjectCard(subject, Modifier.weight(1f)) { onSubjectClick(subject) }
                                }
                                // An odd last row gets a weighted spacer, so its single card keeps
                                // half the width instead of stretching across.
                                if (row.size == 1) Spacer(Modifier.weight(1f))
                            }
                        }
                        else -> item {
                            // Any state other than Success (Error has already returned above)
                            // shows a spinner where the subject rows go.
                            Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator()
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A card for one unfinished quiz; the question shown is the one it resumes at.
 */
@Composable
private fun ContinueCard(recent: RecentQuiz, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(recent.setName, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text("${recent.subjectName} · ${recent.chapterName}", style = MaterialTheme.typography.bodySmall)
                // currentQuestion is zero-based, so 0 of 10 reads "Question 1 of 10".
                Text(
                    "Question ${recent.currentQuestion + 1} of ${recent.totalQuestions}",
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Button(onClick = onClick) { Text("Continue") }
        }
    }
}

/**
 * Declared on RowScope, so it can only be placed inside a Row, such as a top bar's actions slot.
 */
@Composable
internal fun RowScope.HomeTopBarActions() {
    // Like the test list header's, the button has no screen behind it yet.
    IconButton(onClick = {}) {
        Icon(Icons.Outlined.Notifications, "Notifications")
    }
}

/**
 * Draws the drawer body from userProfile: avatar, name and email, a Profile entry, then the three
 * theme choices. A null user gives an empty name and email.
 */
@Composable
internal fun HomeDrawerContent(
    scope: CoroutineScope,
    drawerState: DrawerState,
    onProfileClick: () -> Unit,
    isDrawerFullyOpen: State<Boolean>,
    userProfile: MutableState<User?>,
    themeMode: Int,
    onThemeChange: (Int) -> Unit
) {
    val user = userProfile.value
    // listOfNotNull drops a null last name, so a first name "Ann" with no last name gives "Ann"
    // with no trailing space.
    val name = listOfNotNull(user?.firstName, user?.lastName).joinToString(" ")
    Column(Modifier.padding(24.dp)) {
        // A profilePic starting with "http" is used as is; anything else is treated as a server
        // path and appended to BASE_IMAGE_URL by plain concatenation, e.g. "/media/a.png" becomes
        // SERVER_BASE followed by "/media/a.png".
        InitialAvatar(
            name = name,
            size = 64.dp,
            imageUrl = user?.profilePic?.let { if (it.startsWith("http")) it else BASE_IMAGE_URL + it }
        )
        Spacer(Modifier.height(12.dp))
        Text(name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text(user?.email.orEmpty(), style = MaterialTheme.typography.bodySmall)
    }
    HorizontalDivider()
    Row(
        Modifier
            .fillMaxWidth()
            // Taps are taken only once the drawer has settled open.
            .clickable(enabled = isDrawerFullyOpen.value) { scope.launch { ProfileDrawerClose(drawerState, onProfileClick).run() } }
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Outlined.Person, null)
        Spacer(Modifier.padding(start = 16.dp))
        Text("Profile")
    }
    HorizontalDivider()
    Text("Theme", Modifier.padding(start = 24.dp, top = 16.dp), style = MaterialTheme.typography.labelLarge)
    // 0 = System, 1 = Light, 2 = Dark, as ThemePrefs stores it.
    listOf("System", "Light", "Dark").forEachIndexed { mode, label ->
        Row(
            Modifier.fillMaxWidth().clickable { onThemeChange(mode) }.padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The row and the radio button both report the same mode, so a tap anywhere on the row
            // selects it. mode is the list index, so the label order must match the stored values.
            RadioButton(selected = themeMode == mode, onClick = { onThemeChange(mode) })
            Text(label)
        }
    }
}
