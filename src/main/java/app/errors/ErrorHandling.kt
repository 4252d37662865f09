/*
 * Wraps Retrofit's RxJava3 adapter factory: each adapter it returns delegates to the stock one and
 * adds error logging to the Completable and Single results it builds.
 */
package app.errors

import app.auth.CredentialStore
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

/**
 * RxJava3 call adapters that hand every HttpException of a call to the ErrorLogger and pass the
 * error on to the subscriber.
 */
object ErrorHandling {
    fun create(credentialStore: CredentialStore, errorLogger: ErrorLogger): CallAdapter.Factory =
        object : CallAdapter.Factory() {
            private val rx = RxJava3CallAdapterFactory.create()

            override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
                @Suppress("UNCHECKED_CAST")
                val adapter = rx.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
                // Only HttpException, a non-2xx response, is logged.
                val report = { error: Throwable -> if (error is HttpException) errorLogger.logError(error) }
                return object : CallAdapter<Any, Any> by adapter {
                    /**
                     * doOnError only observes, so the error still reaches the subscriber;
                     * Observable, Maybe and other types pass through without logging.
                     */
                    override fun adapt(call: Call<Any>): Any = when (val result = adapter.adapt(call)) {
                        is Completable -> result.doOnError(report)
                        is Single<*> -> result.doOnError(report)
                        else -> result
                    }
                }
            }
        }
}
