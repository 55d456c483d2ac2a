/*
 * A logger that writes both e and d messages to Logcat under the shared tag and forwards analytics
 * events unchanged to the Firebase manager.
 */
package com.belderel.logger

import android.util.Log
import com.belderel.firebase.FirebaseManager

/**
 * MEKBLogger.init does not create this class; it builds only the release logger.
 */
class MEKBLoggerDebug(private val firebaseManager: FirebaseManager) : MEKBLogger {

    override fun e(message: String) {
        Log.e(MEKBLogger.TAG, message)
    }

    override fun d(message: String) {
        Log.e(MEKBLogger.TAG, message)
    }

    override fun logEvent(eventName: String) {
        firebaseManager.logEvent(eventName)
    }

    override fun logEvent(eventName: String, map: Map<String, String>) {
        firebaseManager.logEvent(eventName, map)
    }
}
