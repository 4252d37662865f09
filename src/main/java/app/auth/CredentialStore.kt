/*
 * Keeps the credentials in one private SharedPreferences file; the getters read it on every call,
 * so no value is cached in this class.
 */
package app.auth

import android.content.Context
import java.util.UUID

/**
 * The user's credentials, kept in SharedPreferences: the auth token that the login flow saves, a
 * session id made once per installation, and the push token.
 */
class CredentialStore(context: Context) {
    private val prefs = context.getSharedPreferences("credentials", Context.MODE_PRIVATE)

    fun isAuthorized() = getAuthToken() != null

    fun getAuthToken(): String? = prefs.getString(AUTH_TOKEN, null)

    /**
     * The first call saves a random UUID with apply, which writes in the background, and returns
     * it; later calls get the same one back.
     */
    fun getSessionId(): String = prefs.getString(SESSION_ID, null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString(SESSION_ID, it).apply() }

    fun getPushToken(): String? = prefs.getString(PUSH_TOKEN, null)

    /**
     * A null token removes the key, as SharedPreferences treats putString with null as a remove.
     */
    fun savePushToken(token: String?) = prefs.edit().putString(PUSH_TOKEN, token).apply()

    companion object {
        const val AUTH_TOKEN = "auth_token"
        private const val SESSION_ID = "session_id"
        private const val PUSH_TOKEN = "push_token"
    }
}
