/*
 * Defines the logging interface and a process-wide holder for one instance, which init fills and
 * getLog returns.
 */
package com.belderel.logger

import com.belderel.firebase.FirebaseManager

interface MEKBLogger {
    fun e(message: String)
    fun d(message: String)
    fun logEvent(eventName: String)
    fun logEvent(eventName: String, map: Map<String, String>)

    companion object {

        const val TAG = "MEKBLogger"
        private var INSTANCSE: MEKBLogger? = null

        fun getLog(): MEKBLogger {
            // This throws until init has run, so callers depend on the Application setting the
            // logger up first.
            return INSTANCSE ?: throw NullPointerException("Logger needs to be initialized")
        }

        fun init(firebaseManager: FirebaseManager) {
            INSTANCSE = MEKBLoggerRelease(firebaseManager)
        }
    }
}
