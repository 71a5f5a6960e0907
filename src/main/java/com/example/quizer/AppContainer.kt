/*
 * Holds the app's shared repositories and network monitor, each built from the one stored context
 * on first access through a synchronized lazy delegate, so every later read returns that same
 * instance.
 */
package com.example.quizer

import android.content.Context
import com.example.quizer.core.network.NetworkMonitor
import com.example.quizer.data.repository.AuthRepository
import com.example.quizer.data.repository.BannerRepository
import com.example.quizer.data.repository.BookmarkRepository
import com.example.quizer.data.repository.ProfileRepository
import com.example.quizer.data.repository.QuizRepository
import com.example.quizer.data.repository.SubjectRepository

/**
 * Receives the application context from QuizerApplication, so keeping it for the container's
 * lifetime does not hold on to any activity.
 */
class AppContainer(private val context: Context) {

    // Repositories - lazy initialization
    val quizRepository: QuizRepository by lazy {
        QuizRepository(context)
    }

    val subjectRepository: SubjectRepository by lazy {
        SubjectRepository(context)
    }

    val bannerRepository: BannerRepository by lazy {
        BannerRepository(context)
    }

    val authRepository: AuthRepository by lazy {
        AuthRepository(context)
    }

    val profileRepository: ProfileRepository by lazy {
        ProfileRepository(context)
    }

    // Core Services

    val networkMonitor: NetworkMonitor by lazy {
        NetworkMonitor(context)
    }

    val bookmarkRepository: BookmarkRepository by lazy {
        BookmarkRepository(context)
    }
}
