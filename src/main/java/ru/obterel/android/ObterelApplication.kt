/*
 * Sets up process-wide services. onCreate first builds the AppComponent, runs AppStartup and
 * injects the cache, credential store and worker factory, then starts Firebase before
 * super.onCreate. Afterwards it installs a global RxJava error handler, activates AppMetrica, sets
 * the MapKit key, creates the notification channel and updates the cache state. It also supplies
 * WorkManager's configuration around the injected worker factory and exposes checks for location
 * permission and notification state.
 */
package ru.obterel.android

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.DelegatingWorkerFactory
import androidx.work.Configuration
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.yandex.mapkit.MapKitFactory
import core.AppContextModule
import app.auth.CredentialStore
import di.AppComponent
import di.AppComponentFactory
import com.google.firebase.FirebaseApp
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import javax.inject.Inject
import module.AppModule
import ru.obterel.android.data.cache.AppCache
import startup.AppStartup
import work.AppWorkerFactory

class ObterelApplication : Application(), Configuration.Provider {

    @Inject
    lateinit var appCache: AppCache

    @Inject
    lateinit var credentialStore: CredentialStore

    @Inject
    lateinit var appWorkerFactory: AppWorkerFactory

    /**
     * Null until initAppComponent runs; only this class can assign it.
     */
    var appComponent: AppComponent? = null
        private set

    override fun onCreate() {
        // Must come first because initFirebase's token callback uses credentialStore, and the end
        // of onCreate uses appCache.
        initAppComponent()
        initFirebase()
        super.onCreate()

        // Replaces RxJava's default handler, which hands undeliverable errors to the thread's
        // uncaught exception handler; here they are dropped.
        RxJavaPlugins.setErrorHandler { }
        initAppMetrica()
        initMapKit()

        createNotificationChannel(applicationContext)
        appCache.updateState(null)
    }

    fun initAppMetrica() {
        val config = AppMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY")
            .withCrashReporting(true)
            .withLocationTracking(true)
            .build()
        AppMetrica.activate(applicationContext, config)
        AppMetrica.enableActivityAutoTracking(this)
    }

    fun initAppComponent() {
        appComponent = AppComponentFactory.factory()
            .create(AppContextModule.factory().create(this), AppModule(this))
        AppStartup.init(this)
        // Injection happens after AppStartup.init, on the component just built.
        appComponent!!.inject(this)
    }

    fun hasLocationPermission(): Boolean {
        // Either fine or coarse location permission is enough.
        return ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
    }

    fun areNotificationsEnabled(): Boolean {
        val notificationManager = NotificationManagerCompat.from(this)
        return areNotificationChannelsEnabled(notificationManager)
    }

    private fun areNotificationChannelsEnabled(notificationManager: NotificationManagerCompat): Boolean {
        // Notifications turned off app-wide give false at once.
        if (!notificationManager.areNotificationsEnabled()) return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above, a single channel set to IMPORTANCE_NONE makes the result false
            // even if others are enabled; having no channels gives true.
            if (notificationManager.notificationChannels.any { it.importance == NotificationManager.IMPORTANCE_NONE }) return false
        }
        return true
    }

    private fun createNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id and name come from resources; creating a channel with an existing id
            // does not reset the importance the user chose.
            val channelId = context.getString(R.string.notification_channel_id)
            val channelName = context.getString(R.string.notification_channel_name)
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            )
            val notificationManager =
                context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun initFirebase() {
        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        // The token is fetched asynchronously; only a successful fetch reaches sendPushToken.
        FirebaseMessaging.getInstance().token.addOnSuccessListener(this::sendPushToken)
    }

    private fun sendPushToken(token: String?) {
        credentialStore.savePushToken(token)
    }

    private fun initMapKit() {
        MapKitFactory.setApiKey("YOUR_MAPKIT_API_KEY")
    }

    /**
     * Builds a new DelegatingWorkerFactory on each access, asking appWorkerFactory first.
     * WorkManager uses its default factory when appWorkerFactory returns null. This relies on
     * appWorkerFactory already being injected, which onCreate does first.
     */
    override val workManagerConfiguration: Configuration
        get() {
            val workerFactory = DelegatingWorkerFactory()
            workerFactory.addFactory(appWorkerFactory)
            return Configuration.Builder()
                .setWorkerFactory(workerFactory)
                .build()
        }

    companion object {
        /**
         * Runs once, when the companion object is initialized.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

}
