/*
 * Renders a subject's test-list screen: a banner header with back and notification buttons and
 * progress chips, a four-tab row for chapter, practice, full and bookmarked sets, and a lazy list
 * of set cards for the selected tab. All data comes from one TestListViewModel. Its uiState holds
 * a LoadState for each list plus a per-chapter cache, and the composable only reads that state and
 * sends tab, chapter and refresh actions back to it. Header and tab-title figures are derived
 * during composition, with Success mapped to its data and every other state to an empty list. Tab
 * and chapter changes reach the ViewModel first and the caller's callbacks second.
 */
package com.example.quizer.feature.testlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.example.quizer.core.network.NetworkClient
import com.example.quizer.core.network.NetworkMonitor
import com.example.quizer.core.ui.theme.AppTheme
import com.example.quizer.data.repository.QuizRepository
import com.example.quizer.data.repository.SubjectRepository
import com.example.quizer.domain.model.QuizSet
import com.example.quizer.domain.model.Subject
import com.example.quizer.feature.testlist.components.BannerSkeleton
import com.example.quizer.feature.testlist.components.ExamSetCard

/**
 * A getter, so NetworkClient.SERVER_BASE is read on each access rather than captured once. The
 * banner URL is this prefix followed directly by the banner path, with no separator added.
 */
private val BASE_IMAGE_URL get() = NetworkClient.SERVER_BASE

@Composable
fun TestListScreen(
    subject: Subject,
    repository: QuizRepository,
    subjectRepository: SubjectRepository,
    networkMonitor: NetworkMonitor,
    userId: Int,
    initialChapterId: String? = null,
    initialTabIdx: Int = 0,
    onChapterSelected: (String) -> Unit = {},
    onTabChanged: (Int) -> Unit = {},
    onBack: () -> Unit,
    onSetSelected: (QuizSet, Boolean) -> Unit
) {
    // ViewModel is keyed by subject and user
    val viewModel: TestListViewModel = viewModel(
        key = "${subject.id}_$userId",
        factory = TestListViewModelFactory(repository, subjectRepository, networkMonitor, subject.id, userId, initialChapterId, initialTabIdx)
    )
    // viewModel() calls the factory only when no ViewModel exists yet under the subject/user key
    // in the current store, so initialChapterId and initialTabIdx only affect the first creation
    // and later compositions reuse that instance. collectAsStateWithLifecycle stops collecting
    // while the lifecycle is below STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Refresh the current data whenever the screen resumes
    val lifecycleOwner = LocalLifecycleOwner.current
    
    DisposableEffect(lifecycleOwner) {
        // Adding an observer to a lifecycle that is already resumed replays events up to
        // ON_RESUME, so this refresh runs right after the first composition as well as on every
        // later return to the screen.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.refreshCurrentData(true)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose, or when lifecycleOwner changes and the effect
        // restarts, keeps stale observers from triggering extra refreshes.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    val chaptersState = uiState.chapters
    // Loading and Error both yield an empty chapter list; chLoad and chError tell those cases
    // apart for the banner, the chips and the list.
    val chapters = (chaptersState as? LoadState.Success)?.data ?: emptyList()
    val chLoad = chaptersState is LoadState.Loading
    val chError = chaptersState is LoadState.Error

    // Null when no chapter is selected or the selected id is not among the loaded chapters, which
    // is always so while chapters are still loading.
    val selectedChapter = chapters.find { it.id == uiState.selectedChapterId }
    val selectedTab = uiState.selectedTabIndex

    val practiceSets = (uiState.practiceSets as? LoadState.Success)?.data ?: emptyList()
    val pracLoad = uiState.practiceSets is LoadState.Loading

    val fullTests = (uiState.fullTests as? LoadState.Success)?.data ?: emptyList()
    val fullLoad = uiState.fullTests is LoadState.Loading

    val importantSets = (uiState.importantSets as? LoadState.Success)?.data ?: emptyList()
    val importantLoad = uiState.importantSets is LoadState.Loading
    
    // Sets of the selected chapter
    val chapterSetsState = uiState.currentChapterSets
    val currentSets = (chapterSetsState as? LoadState.Success)?.data ?: emptyList()
    
    val allSubjectSetsState = uiState.allSubjectSets
    val allSubjectSets = (allSubjectSetsState as? LoadState.Success)?.data ?: emptyList()
    val allSubjectSetsLoading = allSubjectSetsState is LoadState.Loading
    
    // Counts shown in the tab titles
    val chapterTestCount = remember(allSubjectSets) { allSubjectSets.count { it.type == "chapter" } }
    // A set counts as completed when wasCompleted is true or userStatus is exactly "completed".
    // The same rule is used for every count and total below.
    val completedChapterTestCount = remember(allSubjectSets) { allSubjectSets.count { it.type == "chapter" && (it.wasCompleted || it.userStatus == "completed") } }
    val completedPracticeCount = remember(practiceSets) { practiceSets.count { it.wasCompleted || it.userStatus == "completed" } }
    val completedFullCount = remember(fullTests) { fullTests.count { it.wasCompleted || it.userStatus == "completed" } }
    val completedImportantCount = remember(importantSets) { importantSets.count { it.wasCompleted || it.userStatus == "completed" } }

    // Only the list behind the selected tab decides the error item. Index 0 checks the selected
    // chapter's sets, not the whole-subject list.
    val tabError = when (selectedTab) {
        0 -> uiState.currentChapterSets is LoadState.Error
        1 -> uiState.practiceSets is LoadState.Error
        2 -> uiState.fullTests is LoadState.Error
        3 -> uiState.importantSets is LoadState.Error
        else -> false
    }

    // Ids of chapters whose sets are already loaded
    val chapterCache = uiState.chapterSetsCache
    // Recomputed only when the ViewModel emits a different cache map. Only chapters whose entry
    // reached Success are included; Loading and Error entries are left out.
    val cachedChapterIds = remember(chapterCache) {
        uiState.chapterSetsCache.filter { it.value.loadState is LoadState.Success }.keys
    }
    val isAllSetsSuccess = uiState.allSubjectSets is LoadState.Success

    // Chapter row counts: seeded from allSubjectSets, then overridden by
    // chapters whose own sets are already loaded in the cache.
    val chapterSetCounts = remember(chapterCache, allSubjectSets) {
        // Example: allSubjectSets holds three chapter sets for c1 and two for c2, and the cache
        // has c1 loaded with four sets. The result is c1 = 4 and c2 = 2. Non-chapter sets and sets
        // without a chapterId are skipped, and only Success cache entries override a seeded count.
        val map = mutableMapOf<String, Int>()
        // Seed from allSubjectSets
        allSubjectSets
            .filter { it.type == "chapter" && it.chapterId != null }
            .forEach { s -> s.chapterId?.let { chId -> map[chId] = (map[chId] ?: 0) + 1 } }
        // Then overlay with loaded chapter cache entries
        uiState.chapterSetsCache.forEach { (chId, entry) ->
            if (entry.loadState is LoadState.Success) {
                map[chId] = entry.loadState.data.size
            }
        }
        map
    }

    // Derived state for progress: recalculates when any source data changes.
    val allSetsDerived = remember(practiceSets, fullTests, importantSets) {
        // The uiState read inside derivedStateOf is tracked, so the merged list is also rebuilt
        // when the chapter cache changes, not only when the three remember keys change. Duplicates
        // are dropped through QuizSet's equals and hashCode. Order follows insertion: practice,
        // full, bookmarked, then cached chapter sets.
        derivedStateOf {
            val uniqueSets = mutableSetOf<QuizSet>()
            uniqueSets.addAll(practiceSets)
            uniqueSets.addAll(fullTests)
            uniqueSets.addAll(importantSets)
            uiState.chapterSetsCache.values.forEach { entry ->
                (entry.loadState as? LoadState.Success)?.data?.let { uniqueSets.addAll(it) }
            }
            uniqueSets.toList()
        }
    }

    val totalTests by remember(uiState.allSubjectSets, importantSets) {
        derivedStateOf {
            val allSubjectSets = (uiState.allSubjectSets as? LoadState.Success)?.data ?: emptyList()
            // Example: allSubjectSets has 12 sets, 2 of type "important", and importantSets has 3,
            // so the total is 3 + 10 = 13. When allSubjectSets is not loaded or holds only
            // "important" sets, subject.setCount is used instead.
            val allForSubject = allSubjectSets.filter { it.type != "important" }.size

            if (allForSubject > 0) {
                // We use allSubjectSets as the source of truth for TOTAL
                importantSets.size + allForSubject
            } else {
                // Fall back to the subject's set count
                subject.setCount
            }
        }
    }

    // allSetsDerived.value is a remember key, so a new merged list recreates this derived state.
    // Completions of non-bookmark sets come from allSubjectSets when it has any items, and
    // otherwise from the merged list of loaded sets. Completions from importantSets are always
    // added.
    val completedTests by remember(uiState.allSubjectSets, importantSets, allSetsDerived.value) {
        derivedStateOf {
            val allSubjectSets = (uiState.allSubjectSets as? LoadState.Success)?.data ?: emptyList()
            val standardCompleted = if (allSubjectSets.isNotEmpty()) {
                allSubjectSets.filter { it.type != "important" }.count { it.wasCompleted || it.userStatus == "completed" }
            } else {
                allSetsDerived.value.filter { it.type != "important" }.count { it.wasCompleted || it.userStatus == "completed" }
            }
            standardCompleted + importantSets.count { it.wasCompleted || it.userStatus == "completed" }
        }
    }

    val chapterRowState = rememberLazyListState()
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Scrolls the chapter row so that the selected chapter card is centered
    LaunchedEffect(selectedChapter, chapters) {
        // indexOfFirst returns -1 when no chapter is selected or the selected one is not in the
        // list, and then no scroll happens. The effect restarts when the selected chapter or the
        // chapter list changes, cancelling any animation still running.
        val index = chapters.indexOfFirst { it.id == selectedChapter?.id }
        if (index >= 0) {
            val screenWidthPx = with(density) { configuration.screenWidthDp.dp.toPx() }
            val itemWidthPx = with(density) { (150.dp * 1.04f).toPx() }
            // A negative offset places the item's start that far in from the row's start. Example:
            // a 360dp-wide screen and an item width of 150dp × 1.04 = 156dp give -(180 - 78) =
            // -102dp, converted to pixels. The item then spans 102dp to 258dp, which centers it.
            val scrollOffset = -(screenWidthPx / 2f - itemWidthPx / 2f).toInt()
            chapterRowState.animateScrollToItem(index, scrollOffset)
        }
    }

    val listState = rememberLazyListState()

    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surfaceDim)
            .navigationBarsPadding()
    ) {

        // Children are drawn in order, so the icon row and title row declared after the image or
        // graphic are layered on top of it.
        Box(Modifier.fillMaxWidth().height(200.dp)) {
            // The banner waits only on the chapter load; while that runs, a skeleton fills the
            // full 200dp.
            if (chLoad) {
                BannerSkeleton(200.dp)
            } else {
                if (!subject.bannerUrl.isNullOrBlank()) {
                    AsyncImage(
                        model = "$BASE_IMAGE_URL${subject.bannerUrl}",
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                    // Top-to-bottom dark gradient over the banner image
                    Box(
                        Modifier.fillMaxSize().background(
                            Brush.verticalGradient(
                                listOf(Color.Black.copy(0.4f), Color.Transparent, Color.Black.copy(0.95f))
                            )
                        )
                    )
                } else {
                    // Abstract graphic drawn with theme colors
                    val primaryColor = MaterialTheme.colorScheme.primary
                    // Positions are fractions of the drawn size, so the graphic scales with the
                    // banner. The soft glow is centered at 20% of the width and half the height,
                    // with a 120dp radius.
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(
                                Brush.verticalGradient(
                                    listOf(
                                        MaterialTheme.colorScheme.surface,
                                        MaterialTheme.colorScheme.surfaceDim
                                    )
                                )
                            )
                            .drawBehind {
                                // Soft glow accent using primary color
                                drawCircle(
                                    brush = Brush.radialGradient(
                                        listOf(
                                            primaryColor.copy(alpha = 0.12f), 
                                            Color.Transparent
                                        ),
                                        center = Offset(size.width * 0.2f, size.height * 0.5f),
                                        radius = 120.dp.toPx()
                                    ),
                                    radius = 120.dp.toPx(),
                                    center = Offset(size.width * 0.2f, size.height * 0.5f)
                                )
                                
                                // Concentric ring outlines in the top-right corner
                                val circleColor = primaryColor.copy(alpha = 0.15f)
                                // Five rings share one center near the top-right corner. Their
                                // radii run from 30dp to 150dp in 30dp steps, each drawn as a 1dp
                                // outline.
                                val circleCenter = Offset(size.width * 0.85f, size.height * 0.15f)
                                listOf(30, 60, 90, 120, 150).forEach { r ->
                                    drawCircle(
                                        color = circleColor,
                                        radius = r.dp.toPx(),
                                        center = circleCenter,
                                        style = Stroke(width = 1.dp.toPx())
                                    )
                                }
                                
                                // Subtle diagonal stripes in the bottom-left corner
                                val patternColor = Color.White.copy(alpha = 0.04f)
                                val gap = 15.dp.toPx()
                                // Each line runs from the left edge at height h - i·gap to the
                                // bottom edge at x = i·gap, giving five parallel 45° strokes. With
                                // a 15dp gap, the last one starts 75dp above the bottom and ends
                                // 75dp from the left.
                                for (i in 1..5) {
                                    val step = i * gap
                                    drawLine(
                                        color = patternColor,
                                        start = Offset(0f, size.height - step),
                                        end = Offset(step, size.height),
                                        strokeWidth = 1.5.dp.toPx()
                                    )
                                }
                            }
                    )
                }
            }
            // Colors follow whether a banner URL exists, not whether the image has finished
            // loading. Text is white over the darkened photo and uses the theme's onSurface over
            // the drawn graphic.
            val hasBanner = !subject.bannerUrl.isNullOrBlank()
            val contentColor = if (hasBanner) Color.White else MaterialTheme.colorScheme.onSurface
            val scrimColor = if (hasBanner) Color.White.copy(0.2f) else MaterialTheme.colorScheme.onSurface.copy(0.08f)

            // statusBarsPadding pushes the buttons below the status bar, since the outer column
            // only pads for the navigation bar.
            Row(
                Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .height(54.dp)
                    .padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween, 
                verticalAlignment = Alignment.CenterVertically
            ) {
                // onBack is passed straight through; going back does not touch the ViewModel.
                IconButton(onClick = onBack, modifier = Modifier.size(48.dp)) {
                    Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Back", tint = contentColor, modifier = Modifier.size(24.dp))
                }
                IconButton(onClick = {}, modifier = Modifier.size(48.dp)) {
                    Icon(Icons.Outlined.Notifications, "Notifications", tint = contentColor, modifier = Modifier.size(24.dp))
                }
            }
            Row(
                Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // weight(1f) lets the name take the width the chips leave and cuts it to one
                // ellipsized line.
                Text(
                    subject.name,
                    color = contentColor,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Surface(shape = RoundedCornerShape(4.dp), color = scrimColor) {
                        if (chLoad) {
                            // A fixed-size tinted box keeps the chip's shape while chapters load.
                            Box(Modifier.size(50.dp, 18.dp).background(contentColor.copy(0.1f)))
                        } else {
                            Text("${chapters.size} Chapters",
                                color = contentColor, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp))
                        }
                    }
                    Surface(shape = RoundedCornerShape(4.dp), color = scrimColor) {
                        // The placeholder shows only while practice sets load and no total is
                        // available yet. If subject.setCount already gives a nonzero total, the
                        // count appears at once.
                        if (pracLoad && totalTests == 0) {
                            Box(Modifier.size(50.dp, 18.dp).background(contentColor.copy(0.1f)))
                        } else {
                            Text("$completedTests/$totalTests Tests",
                                color = contentColor, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp))
                        }
                    }
                }
            }
        }

        val tabSelectedColor = MaterialTheme.colorScheme.onSurface
        val tabUnselectedColor = MaterialTheme.colorScheme.onSurfaceVariant
        val dividerColor = AppTheme.colors.divider

        Column(
            Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
        ) {
            // Counts are appended only when there is data. The chapter tab waits for
            // allSubjectSets to finish loading, while the other tabs show their counts as soon as
            // their list is non-empty.
            val tabTitles = listOf(
                "Chapter Test" + if (allSubjectSetsLoading || chapterTestCount == 0) "" else " ($completedChapterTestCount/$chapterTestCount)",
                "Practice Test" + if (practiceSets.isEmpty()) "" else " ($completedPracticeCount/${practiceSets.size})",
                "Full Test" + if (fullTests.isEmpty()) "" else " ($completedFullCount/${fullTests.size})",
                "Bookmarks" + if (importantSets.isEmpty()) "" else " ($completedImportantCount/${importantSets.size})"
            )
            
            // selectedTab indexes tabPositions, which has one entry per title, so the ViewModel's
            // selected tab must stay within 0..3.
            ScrollableTabRow(
                selectedTabIndex = selectedTab,
                containerColor = MaterialTheme.colorScheme.surface,
                contentColor = tabSelectedColor,
                edgePadding = 0.dp,
                indicator = { tabPositions ->
                    TabRowDefaults.SecondaryIndicator(
                        Modifier.tabIndicatorOffset(tabPositions[selectedTab]),
                        height = 3.dp,
                        color = tabSelectedColor
                    )
                },
                divider = { HorizontalDivider(thickness = 0.5.dp, color = dividerColor) }
            ) {
                // Tab order must match the indexes used by tabError, displayList and isTabLoading:
                // 0 chapter, 1 practice, 2 full, 3 bookmarks. The ViewModel is updated before the
                // caller's onTabChanged runs.
                tabTitles.forEachIndexed { index, title ->
                    Tab(
                        selected = selectedTab == index,
                        onClick = { 
                            viewModel.selectTab(index)
                            onTabChanged(index)
                        },
                        text = { 
                            Text(
                                text = title, 
                                color = if (selectedTab == index) tabSelectedColor 
                                else tabUnselectedColor 
                            ) 
                        }
                    )
                }
            }

            // The chapter tab gets no gap because its chapter row sits directly under the tabs.
            if (selectedTab != 0) {
                Spacer(modifier = Modifier.fillMaxWidth().height(16.dp).background(MaterialTheme.colorScheme.surfaceDim))
            }
        }

        LazyColumn(
            Modifier.fillMaxWidth().weight(1f),
            state = listState
        ) {
            // A chapter load error replaces the whole list, chapter row included, whatever tab is
            // selected.
            if (chError) {
                item { OfflineErrorItem(viewModel) }
            } else {
                if (selectedTab == 0) {
                    item {
                        ChapterRowItem(
                            isChaptersLoading = chLoad,
                            validChapters = chapters,
                            chapterRowState = chapterRowState,
                            selectedChapter = selectedChapter,
                            chapterSetCounts = chapterSetCounts,
                            fetchedChapterIds = cachedChapterIds,
                            isAllSubjectSetsFetched = isAllSetsSuccess,
                            onChapterSelected = { chId ->
                                viewModel.selectChapter(chId)
                                onChapterSelected(chId)
                            }
                        )
                    }
                }

                // Sorted by id on each composition, so the card order does not depend on how each
                // list arrived.
                val displayList = when (selectedTab) {
                    0 -> currentSets
                    1 -> practiceSets
                    2 -> fullTests
                    3 -> importantSets
                    else -> emptyList()
                }.sortedBy { it.id }

                val isTabLoading = when (selectedTab) {
                    0 -> uiState.currentChapterSets is LoadState.Loading
                    1 -> pracLoad
                    2 -> fullLoad
                    3 -> importantLoad
                    else -> false
                }

                // Error takes precedence over the empty and loading states. On the chapter tab,
                // with chapters present but none selected, the list is empty yet this condition
                // fails. The else branch then shows only the header and footer, with no cards.
                if (tabError) {
                    item { OfflineErrorItem(viewModel) }
                } else if (displayList.isEmpty() && (selectedTab != 0 || selectedChapter != null || chapters.isEmpty())) {
                    // Empty state; on the chapter tab only once a chapter is selected or there are no chapters
                    if (!isTabLoading && !chLoad) {
                        // The empty state appears only when neither the tab's list nor the
                        // chapters are loading; otherwise the loading placeholder takes the slot.
                        item { EmptyTestsItem(selectedTab, chapters) }
                    } else {
                        item { LoadingPlaceholder() }
                    }
                } else {
                    if (selectedTab == 0) {
                        item { ChapterHeader() }
                    }
                    // Items are keyed by set id, so ids must be unique within displayList;
                    // LazyColumn rejects duplicate keys.
                    items(displayList, key = { it.id }) { set ->
                        ExamSetCard(
                            quizSet = set,
                            onAction = QuizSetSelectionAction(onSetSelected, set),
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)
                        )
                    }
                    // The footer appears only in this branch, after the cards or after the bare
                    // chapter header. The error, empty and loading states show no footer.
                    item { FooterContent() }
                }
            }
        }
    }
}
