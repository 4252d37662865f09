/*
 * Sends the push token from a WorkManager worker, blocking its background thread until the call
 * ends.
 */
package ru.obterel.android

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.auth.CredentialStore
import app.network.api.MobileApi

/** Sends the saved push token to the server; a failed send is retried. */
class SendPushTokenWorker(
    context: Context,
    params: WorkerParameters,
    private val credentialStore: CredentialStore,
    private val mobileApi: MobileApi,
) : Worker(context, params) {
    override fun doWork(): Result {
        // No saved token counts as done, so nothing is retried.
        val token = credentialStore.getPushToken() ?: return Result.success()
        return try {
            mobileApi.sendPushToken(token).blockingAwait()
            Result.success()
        } catch (e: RuntimeException) {
            // blockingAwait rethrows failures as RuntimeExceptions, wrapping checked ones, so any
            // failed send ends here.
            Result.retry()
        }
    }
}
