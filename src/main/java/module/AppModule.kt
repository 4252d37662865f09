/*
 * Builds the app-wide objects: cheap ones eagerly at construction, the network stack lazily on
 * first use.
 */
package module

import analytics.AnalyticsUtility
import android.app.Application
import app.auth.CredentialStore
import app.errors.ErrorLogger
import app.network.NetworkModule
import app.network.interceptors.TimeSyncInterceptor
import com.github.terrakok.cicerone.Cicerone
import ru.obterel.android.data.cache.AppCache
import work.AppWorkerFactory

/** The application-wide objects, each made once. */
class AppModule(application: Application) {
    val credentialStore = CredentialStore(application)
    val appCache = AppCache()
    val analyticsUtility = AnalyticsUtility()
    val cicerone = Cicerone.create()
    /**
     * Kotlin's lazy is synchronized by default, so each object is built once even if two threads
     * use it first.
     */
    val errorLogger by lazy { ErrorLogger(credentialStore) }
    val mobileApi by lazy {
        NetworkModule.createApi(
            NetworkModule.createOkHttpClient(credentialStore, TimeSyncInterceptor()),
            NetworkModule.createGson(),
            errorLogger,
            credentialStore
        )
    }
    val sbpService by lazy { NetworkModule.createSbpService() }
    /**
     * Takes a lambda rather than the api itself, so making the factory doesn't build the HTTP
     * client.
     */
    val workerFactory = AppWorkerFactory(credentialStore) { mobileApi }
}
