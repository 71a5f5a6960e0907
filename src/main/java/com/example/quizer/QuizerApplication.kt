/*
 * Sets up networking at process start, hands NetworkClient the saved auth token, then creates the
 * AppContainer.
 */
package com.example.quizer

import android.app.Application
import com.example.quizer.core.network.NetworkClient
import com.example.quizer.data.auth.AuthManager

class QuizerApplication : Application() {
    
    /**
     * Reading this before onCreate assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var appContainer: AppContainer
        
    override fun onCreate() {
        super.onCreate()
        
        // Initialize networking
        NetworkClient.initialize(applicationContext)
        NetworkClient.setAuthToken(AuthManager.getToken(applicationContext))
        
        appContainer = AppContainer(applicationContext)
    }
}
