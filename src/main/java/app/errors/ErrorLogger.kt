/*
 * Reports HTTP 500 failures from the main API to a separate logging service. logError turns the
 * exception into a LogEntry of host label, type, request description and session id, then posts it
 * through a Retrofit client built lazily on the first report. The send is fire-and-forget on the
 * IO scheduler. The logging client has its own OkHttpClient, so it shares no interceptors with the
 * main API client.
 */
package app.errors

import app.auth.CredentialStore
import app.core.BuildFlags
import app.core.RxSchedulers
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import ru.obterel.android.network.deprecated.LogMethods

class ErrorLogger(private val credentialStore: CredentialStore) {
    /**
     * Built only when the first 500 is reported, so apps that never see one never create this
     * Retrofit instance.
     */
    private val logClient by lazy { createLogClient() }

    /**
     * Any status other than 500 makes buildLogEntry return null and nothing is sent.
     */
    fun logError(exception: HttpException) {
        val logEntry = buildLogEntry(exception)
        if (logEntry == null) {
            return
        }

        if (exception.code() == 500) {
            sendLogEntry(logEntry)
        }
    }

    private fun buildLogEntry(exception: HttpException): LogEntry? {
        if (exception.code() != 500) {
            return null
        }
        // Part of the API host between the scheme and the first dot
        val host =
            BuildFlags.apiUrl.substring(BuildFlags.apiUrl.indexOf("//") + 2, BuildFlags.apiUrl.indexOf('.'))
        val type = "error"
        val value = describeRequest(exception)
        val clientId = credentialStore.getSessionId()
        return LogEntry(host, type, value, clientId)
    }

    private fun describeRequest(exception: HttpException): String {
        return StringBuilder()
            .append(
                exception.response()?.raw()?.request?.url.toString()
            )
            .append(" ")
            .append(exception.message())
            .toString()
    }

    /**
     * The returned Completable or Single is subscribed with no callbacks, so the outcome of the
     * report is never seen by the caller.
     */
    private fun sendLogEntry(logEntry: LogEntry) {
        logClient.logInternalServerError(logEntry)
            .subscribeOn(RxSchedulers.io())
            .subscribe()
    }

    /**
     * The only interceptor here is the logger (bodies in a debug build alone), so reports carry
     * none of the auth, session or version headers.
     */
    private fun createLogClient(): LogMethods {
        return Retrofit.Builder()
            .client(
                OkHttpClient.Builder()
                    .addInterceptor(
                        HttpLoggingInterceptor().apply {
                            level = if (BuildFlags.debug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                        }
                    )
                    .build()
            )
            .baseUrl(BuildFlags.logUrl)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(LogMethods::class.java)
    }
}
