// Stand-in for Firebase Cloud Messaging: there is no push server here, so the token is made on the
// device once, as an installation would be, and kept in its SharedPreferences.
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseMessaging private constructor() {
    val token: Task<String>
        get() {
            // Gives a completed task with a UUID made on the device, whereas Firebase fetches the
            // token from its servers.
            val prefs = FirebaseApp.getInstance().context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
            val token = prefs.getString("token", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
            return Tasks.forResult(token)
        }

    companion object {
        private val instance = FirebaseMessaging()

        fun getInstance() = instance
    }
}
