/*
 * Lets WorkManager build SendPushTokenWorker with the credential store and the mobile API it
 * needs.
 */
package work

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import app.auth.CredentialStore
import app.network.api.MobileApi
import ru.obterel.android.SendPushTokenWorker

/** Makes the app's workers with their dependencies; null leaves other class names to the default factory. */
class AppWorkerFactory(private val credentialStore: CredentialStore, private val mobileApi: () -> MobileApi) : WorkerFactory() {
    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? =
        when (workerClassName) {
            // mobileApi is called here, per worker, so the API is fetched only when such a worker
            // is made.
            SendPushTokenWorker::class.java.name -> SendPushTokenWorker(appContext, workerParameters, credentialStore, mobileApi())
            else -> null
        }
}
