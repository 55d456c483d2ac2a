/*
 * Shared constant names for analytics events and their parameters.
 */
package com.belderel.firebase

class FirebaseEvents {
    companion object {
        // event names
        const val ANY_ERROR = "ANY_ERROR"
        const val EVENT_ON_BALLOON_GAME_STARTS = "EVENT_ON_BALLOON_GAME_STARTS"
        const val EVENT_ON_WORDS_GAME_STARTS = "EVENT_ON_WORDS_GAME_STARTS"
        const val EVENT_ON_SPEED_GAME_STARTS = "EVENT_ON_SPEED_GAME_STARTS"

        // parameter names
        const val PARAM_MESSAGE = "message"
        /**
         * This is the key under which setUserId stores the installation id as a default parameter
         * for all later events.
         */
        const val PARAM_MEKBID = "mekbId"
    }
}
