/*
 * Thin wrapper over Firebase Analytics that turns string maps into event bundles and stamps the
 * user id onto later events.
 */
package com.belderel.firebase

import android.os.Bundle
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ParametersBuilder
import com.google.firebase.analytics.analytics

class FirebaseManager {

    private val firebaseAnalytics: FirebaseAnalytics = Firebase.analytics

    fun logEvent(eventName: String) {
        // No parameters are added here, so the event goes out with an empty bundle.
        val parameters = ParametersBuilder()
        val bundle = parameters.bundle

        firebaseAnalytics.logEvent(eventName, bundle)
    }

    fun logEvent(eventName: String, map: Map<String, String>) {
        val parameters = ParametersBuilder()
        map.forEach { (key, value) ->
            parameters.param(key, value)
        }
        val bundle = parameters.bundle

        firebaseAnalytics.logEvent(eventName, bundle)
    }

    fun setUserId(id: String) {
        firebaseAnalytics.setUserId(id)

        val bundle = Bundle()
        bundle.putString(FirebaseEvents.PARAM_MEKBID, id)

        // Firebase adds default parameters to each event logged after this call, so mekbId reaches
        // every event without callers passing it.
        firebaseAnalytics.setDefaultEventParameters(bundle)
    }
}
