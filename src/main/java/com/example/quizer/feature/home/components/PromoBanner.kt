/*
 * Shows a swipeable strip of promo banner images that seems to loop forever, moves to the next
 * banner on a timer, and draws a row of dots marking the current banner. The pager is given a huge
 * page count, and each virtual page maps to a real banner by modulo. The timer coroutine and the
 * dot row both read the same pager state's currentPage, so they stay in step. Nothing is drawn for
 * an empty list.
 */
package com.example.quizer.feature.home.components

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.quizer.core.network.NetworkClient
import com.example.quizer.core.ui.components.eliteCardShadow
import com.example.quizer.domain.model.AppBanner
import kotlinx.coroutines.delay

@Composable
fun PromoBanner(
    banners: List<AppBanner>,
    modifier: Modifier = Modifier
) {
    val realPageCount = banners.size
    // Start paging at a large number to simulate infinite loop
    val initialPage = if (realPageCount > 0) {
        // Starts near the middle of the Int range so the user can swipe backward as well as
        // forward. The start is rounded down to a multiple of the banner count so the first page
        // shows banner 0. For example, with 4 banners, 1073741823 % 4 = 3, giving page 1073741820.
        Int.MAX_VALUE / 2 - (Int.MAX_VALUE / 2 % realPageCount)
    } else 0
    
    // The lambda reports Int.MAX_VALUE pages only when there are banners, and zero pages
    // otherwise.
    val pagerState = rememberPagerState(
        initialPage = initialPage,
        pageCount = { if (realPageCount > 0) Int.MAX_VALUE else 0 }
    )

    // Auto slide logic targeted at roughly every 4 seconds
    LaunchedEffect(realPageCount) {
        while (true) {
            delay(4000)
            // The effect restarts only when the banner count changes. A tick is skipped while the
            // user is dragging, so the timer does not fight the gesture. The count is checked here
            // because the effect is launched even for an empty list.
            if (!pagerState.isScrollInProgress && realPageCount > 0) {
                // This call suspends until the 800 ms animation finishes, so the next 4 s delay
                // starts afterward. One full cycle takes about 4.8 s.
                pagerState.animateScrollToPage(
                    page = pagerState.currentPage + 1,
                    animationSpec = tween(800, easing = FastOutSlowInEasing)
                )
            }
        }
    }

    // The early return comes after rememberPagerState and LaunchedEffect, so those calls run in
    // the same order on every composition, whatever the count.
    if (realPageCount <= 0) return

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 16.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp),
            pageSpacing = 12.dp
        ) { page ->
            val actualIndex = page % realPageCount
            // The modulo maps a virtual page to a real index, for example 1073741821 % 4 = 1.
            val banner = banners[actualIndex]
            
            // The image URL is SERVER_BASE joined directly to imageUrl, so imageUrl must be a path
            // relative to that base. The title serves as the description when it is not null.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(62.dp)
                    .eliteCardShadow(10)
                    .clip(RoundedCornerShape(10.dp))
            ) {
                // Build absolute banner URL
                AsyncImage(
                    model = "${NetworkClient.SERVER_BASE}${banner.imageUrl}",
                    contentDescription = banner.title ?: "Promo Banner",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
        }

        // Pager Dots Indicator
        Row(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            for (index in 0 until realPageCount) {
                // This uses the same modulo as the page content, so the highlighted dot matches
                // the banner on screen.
                val isSelected = pagerState.currentPage % realPageCount == index
                // The selected dot widens to 12 dp, and animateContentSize below animates that
                // width change.
                val width = if (isSelected) 12.dp else 5.dp
                val color = if (isSelected) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)
                }
                
                Box(
                    modifier = Modifier
                        .animateContentSize() // Smoothly adjusts width
                        .size(width = width, height = 5.dp)
                        .clip(CircleShape)
                        .background(color)
                )
            }
        }
    }
}
