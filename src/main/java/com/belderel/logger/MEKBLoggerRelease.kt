/*
 * A logger for shipped builds: errors become ANY_ERROR analytics events carrying the message,
 * debug output is discarded, and other events pass straight to Firebase.
 */
package com.belderel.logger

import com.belderel.firebase.FirebaseEvents
import com.belderel.firebase.FirebaseManager

class MEKBLoggerRelease(private val firebaseManager: FirebaseManager) : MEKBLogger {

    override fun e(message: String) {
        // The text is wrapped in a one-entry map so it travels as the message parameter of the
        // event.
        firebaseManager.logEvent(FirebaseEvents.ANY_ERROR, mapOf(FirebaseEvents.PARAM_MESSAGE to message))
    }

    // debug messages are dropped in this logger
    override fun d(message: String) {
    }

    override fun logEvent(eventName: String) {
        firebaseManager.logEvent(eventName)
    }

    override fun logEvent(eventName: String, map: Map<String, String>) {
        firebaseManager.logEvent(eventName, map)
    }
}
