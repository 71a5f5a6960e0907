/*
 * Declares the Retrofit endpoints the app calls as suspend functions, each returning the raw
 * Retrofit Response that wraps an ApiResponse envelope, so callers check both the HTTP status and
 * the success flag themselves. Almost every data type is Any, leaving parsing to callers; only
 * refreshSession declares a concrete RefreshResponse. Paths are relative, so they resolve against
 * the base URL of whichever Retrofit instance builds this interface.
 */
package com.example.quizer.core.network

import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    @POST("auth/login")
    suspend fun login(@Body request: LoginRequest): Response<ApiResponse<Any>>
    @POST("auth/signup")
    suspend fun signup(@Body request: SignupRequest): Response<ApiResponse<Any>>
    @POST("auth/refresh")
    suspend fun refreshSession(@Body request: RefreshRequest): Response<ApiResponse<RefreshResponse>>
    
    @POST("auth/logout")
    suspend fun logout(@Body request: LogoutRequest): Response<ApiResponse<Any>>

    @GET("profile")
    suspend fun getProfile(): Response<ApiResponse<Any>>

    @PUT("profile")
    suspend fun updateProfile(@Body request: UpdateProfileRequest): Response<ApiResponse<Any>>

    @GET("banners")
    suspend fun getBanners(): Response<ApiResponse<Any>>

    /**
     * Retrofit omits a query parameter whose value is null, so the default requests plain subjects
     * with no enrolled filter.
     */
    @GET("subjects")
    suspend fun getSubjects(@Query("enrolled") enrolled: Int? = null): Response<ApiResponse<Any>>

    @POST("subjects/enroll")
    suspend fun updateEnrollments(@Body request: EnrollmentRequest): Response<ApiResponse<Any>>

    /**
     * A null chapterId or type is left out of the query string, so only subjectId is always sent.
     */
    @GET("practice-sets")
    suspend fun getPracticeSets(
        @Query("subjectId") subjectId: Int,
        @Query("chapterId") chapterId: Int? = null,
        @Query("type") type: String? = null
    ): Response<ApiResponse<Any>>

    /**
     * The set id fills the {id} path segment, for example setId 7 requests practice-sets/7.
     */
    @GET("practice-sets/{id}")
    suspend fun getQuestions(
        @Path("id") setId: Int,
        @Query("type") type: String? = null
    ): Response<ApiResponse<Any>>

    
    @POST("quizzes/start")
    suspend fun getQuizSession(@Body request: StartQuizRequest): Response<ApiResponse<Any>>

    @POST("quizzes/save")
    suspend fun updateQuizProgress(@Body body: SaveProgressRequest): Response<ApiResponse<Any>>

    @POST("quizzes/finish")
    suspend fun finishQuiz(@Body body: FinishQuizRequest): Response<ApiResponse<Any>>

    @POST("questions/report")
    suspend fun submitReport(@Body report: ReportRequest): Response<ApiResponse<Any>>

    @GET("quizzes/ongoing")
    suspend fun getOngoingSessions(): Response<ApiResponse<Any>>

    @GET("quizzes/leaderboard/{setId}")
    suspend fun getQuizSessions(@Path("setId") setId: Int): Response<ApiResponse<Any>>

    /**
     * Sent as multipart/form-data; the part's name and content type come from the
     * MultipartBody.Part the caller builds.
     */
    @Multipart
    @POST("profile/upload")
    suspend fun uploadProfilePic(
        @Part profile_pic: MultipartBody.Part
    ): Response<ApiResponse<Any>>

    @GET("chapters")
    suspend fun getChapters(@Query("subjectId") subjectId: Int): Response<ApiResponse<Any>>

    @POST("bookmarks/toggle")
    suspend fun toggleBookmark(@Body body: BookmarkRequest): Response<ApiResponse<Any>>

    @GET("bookmarks")
    suspend fun getBookmarks(): Response<ApiResponse<Any>>
}
