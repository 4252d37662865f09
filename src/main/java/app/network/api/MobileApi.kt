/*
 * Retrofit calls to the mobile API; sendPushToken posts to push_token, relative to the base URL,
 * and completes with no value.
 */
package app.network.api

import io.reactivex.rxjava3.core.Completable
import retrofit2.http.Body
import retrofit2.http.POST

interface MobileApi {
    /** The body is the plain token (the scalars converter sends it as text). */
    @POST("push_token")
    fun sendPushToken(@Body token: String): Completable
}
