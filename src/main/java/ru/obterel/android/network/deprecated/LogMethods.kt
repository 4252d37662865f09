/*
 * Retrofit endpoint that posts one LogEntry as the body to log, completing with no value.
 */
package ru.obterel.android.network.deprecated

import app.errors.LogEntry
import io.reactivex.rxjava3.core.Completable
import retrofit2.http.Body
import retrofit2.http.POST

interface LogMethods {
    @POST("log")
    fun logInternalServerError(@Body entry: LogEntry): Completable
}
