/*
 * Builds the shared OkHttpClient, Gson and Retrofit services used to talk to the backend.
 * createOkHttpClient sets up TLS, timeouts and an ordered chain of header interceptors, and
 * createApi wraps that client with the app's error-handling call adapter and converters. Session
 * id and authorization state are read once while the client is being built, so a client built
 * before login carries neither. createSbpService is built separately with Retrofit's own default
 * client, so none of these interceptors or TLS settings apply to it.
 */
package app.network

import app.auth.CredentialStore
import app.core.BuildFlags
import app.core.RxSchedulers
import app.errors.ErrorHandling
import app.errors.ErrorLogger
import app.network.api.MobileApi
import app.network.interceptors.AppVersionInterceptor
import app.network.interceptors.AuthInterceptor
import app.network.interceptors.CredentialInterceptor
import app.network.interceptors.DefaultHeadersInterceptor
import app.network.interceptors.SessionInterceptor
import app.network.interceptors.TimeSyncInterceptor
import app.network.interceptors.TlsSettings
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Date
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import ru.obterel.android.network.service.SbpService
import ru.obterel.android.network.util.DateTypeAdapter
import ru.obterel.android.network.util.NullableTypeAdapterFactory

object NetworkModule {
    /**
     * OkHttp runs application interceptors in the order they are added, so logging sits last and
     * prints the headers that every earlier interceptor has added.
     */
    fun createOkHttpClient(
        credentialStore: CredentialStore,
        timeInterceptor: TimeSyncInterceptor
    ): OkHttpClient {
        val logging = HttpLoggingInterceptor().apply {
            level = if (BuildFlags.debug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        }
        val tls = TlsSettings()
        // Connects get 15 seconds, and reads may wait up to 120 seconds for long server responses.
        return OkHttpClient.Builder()
            .sslSocketFactory(tls.socketFactory(), tls.trustManager())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .addInterceptor(DefaultHeadersInterceptor())
            .apply {
                // Checked only at build time, so a user who logs in later needs a newly built
                // client before AuthInterceptor is added.
                if (BuildFlags.authEnabled && credentialStore.isAuthorized()) {
                    addInterceptor(AuthInterceptor(credentialStore))
                }
            }
            .addInterceptor(AppVersionInterceptor(credentialStore.getSessionId(), "1.54.00"))
            .addInterceptor(CredentialInterceptor(credentialStore))
            .addInterceptor(SessionInterceptor(credentialStore.getSessionId()))
            .addInterceptor(timeInterceptor)
            .addInterceptor(logging)
            .build()
    }

    /**
     * NullableTypeAdapterFactory is registered before the Date adapter. Gson consults the
     * factories that are registered later first.
     */
    fun createGson(): Gson = GsonBuilder()
        .registerTypeAdapterFactory(NullableTypeAdapterFactory())
        .registerTypeAdapter(Date::class.java, DateTypeAdapter())
        .create()

    /**
     * Retrofit tries converter factories in the order added, so String and primitive bodies go
     * through Scalars before Gson sees them.
     */
    fun createApi(
        okHttpClient: OkHttpClient,
        gson: Gson,
        errorLogger: ErrorLogger,
        credentialStore: CredentialStore
    ): MobileApi = Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(BuildFlags.apiUrl)
        .addCallAdapterFactory(ErrorHandling.create(credentialStore, errorLogger))
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(MobileApi::class.java)

    /**
     * No client is given, so Retrofit creates a plain OkHttpClient. Calls subscribe on the IO
     * scheduler by default, and the stock Gson is used without the Date or nullable adapters.
     */
    fun createSbpService(): SbpService = Retrofit.Builder()
        .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(RxSchedulers.io()))
        .baseUrl(BuildFlags.sbpUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(SbpService::class.java)
}
