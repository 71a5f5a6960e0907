/*
 * One leaderboard row: rank, user details, score, seconds taken and a current-user flag.
 */
package com.example.quizer.domain.model

data class LeaderboardEntry(
    val rank: Int,
    val userId: Int,
    val userName: String,
    val profilePic: String?,
    val score: Int,
    val timeTakenSeconds: Int,
    val isCurrentUser: Boolean
)
