/*
 * Creates the Firebase manager at app start, tags it with the installation id, and registers it
 * with the shared logger.
 */
package com.belderel

import android.app.Application
import com.belderel.firebase.FirebaseManager
import com.belderel.logger.MEKBLogger
import com.belderel.megame.Installation

class MEGameApp : Application() {

    private lateinit var firebaseManager: FirebaseManager

    override fun onCreate() {
        super.onCreate()

        firebaseManager = FirebaseManager()

        val id = Installation.id(this)
        firebaseManager.setUserId(id)

        // This must come before any getLog call, because getLog throws until init has run.
        MEKBLogger.init(firebaseManager)
    }
}
