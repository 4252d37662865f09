// Stand-in for Firebase (not served here for this build): keeps the application context that
// FirebaseMessaging's stand-in needs.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val context: Context) {
    companion object {
        private var instance: FirebaseApp? = null

        /**
         * Each call replaces the instance, whereas Firebase keeps and returns the first one.
         */
        fun initializeApp(context: Context) = FirebaseApp(context.applicationContext).also { instance = it }

        fun getInstance() = checkNotNull(instance) { "FirebaseApp is not initialized" }
    }
}
