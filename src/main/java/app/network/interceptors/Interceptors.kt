/*
 * OkHttp interceptors that add headers to requests or read the server time from responses, plus
 * TLS built on the platform trust store. HeaderInterceptor calls its value lambda on each request,
 * so headers backed by the store follow its current value without a new client.
 */
package app.network.interceptors

import app.auth.CredentialStore
import java.security.KeyStore
import java.util.Date
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor
import okhttp3.Response

/** Adds one header, when it has a value, to every request. */
open class HeaderInterceptor(private val name: String, private val value: () -> String?) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // No value means no header: the request goes on unchanged.
        val header = value() ?: return chain.proceed(chain.request())
        // header replaces any value of the same name already on the request.
        return chain.proceed(chain.request().newBuilder().header(name, header).build())
    }
}

class DefaultHeadersInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request().newBuilder().header("Accept", "application/json").header("X-Platform", "android").build()
    )
}

class AuthInterceptor(store: CredentialStore) : HeaderInterceptor("Authorization", { store.getAuthToken()?.let { "Bearer $it" } })

class AppVersionInterceptor(sessionId: String, version: String) :
    HeaderInterceptor("User-Agent", { "Obterel/$version (Android; $sessionId)" })

class CredentialInterceptor(store: CredentialStore) : HeaderInterceptor("X-Push-Token", store::getPushToken)

class SessionInterceptor(sessionId: String) : HeaderInterceptor("X-Session-Id", { sessionId })

/** Keeps the server's time from the Date header of the last response. */
class TimeSyncInterceptor : Interceptor {
    // Volatile because intercept runs on OkHttp's threads while other threads read the value.
    @Volatile
    var serverTime: Date? = null
        private set

    // A response without a readable Date header leaves the previous time in place.
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request()).also { response -> response.headers.getDate("Date")?.let { serverTime = it } }
}

/** TLS that trusts what the platform trusts. */
class TlsSettings {
    /**
     * init with a null KeyStore loads the system's default CAs; first throws if no X509 manager
     * comes back.
     */
    private val trustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        .apply { init(null as KeyStore?) }.trustManagers.filterIsInstance<X509TrustManager>().first()

    fun trustManager(): X509TrustManager = trustManager

    fun socketFactory(): SSLSocketFactory =
        SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }.socketFactory
}
