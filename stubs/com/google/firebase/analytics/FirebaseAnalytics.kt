// Stand-in for Firebase Analytics, which the registries here do not serve: only the members that
// FirebaseManager calls. Each event is written with its parameters to android.util.Log.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log
import com.google.firebase.Firebase

class FirebaseAnalytics internal constructor() {

    private var userId: String? = null
    private var defaultParameters = Bundle()

    fun logEvent(name: String, params: Bundle?) {
        val all = Bundle(defaultParameters)
        if (params != null) all.putAll(params)
        Log.i(TAG, "event $name user=$userId " + all.keySet().sorted().joinToString { "$it=${all.get(it)}" })
    }

    fun setUserId(id: String?) {
        userId = id
    }

    fun setDefaultEventParameters(parameters: Bundle?) {
        defaultParameters = Bundle(parameters ?: Bundle())
    }

    companion object {
        const val TAG = "FirebaseAnalytics"
        internal val instance = FirebaseAnalytics()
    }
}

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance

class ParametersBuilder {
    val bundle = Bundle()

    /**
     * Takes String values only, unlike the Firebase builder, which also takes Long, Double and
     * Bundle values.
     */
    fun param(key: String, value: String) {
        bundle.putString(key, value)
    }
}
