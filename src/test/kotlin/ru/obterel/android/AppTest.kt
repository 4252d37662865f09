/*
 * Checks application start-up and the push-token work on Robolectric against a local stub server
 * that is closed after each test. scheduledWork idles the main looper, starts the main activity
 * and expects exactly one unique work under its name, which the send tests then run through
 * WorkManager's test driver.
 */
package ru.obterel.android

import android.app.NotificationManager
import android.os.LocaleList
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.locale.LocaleSpanFactory
import com.google.firebase.messaging.FirebaseMessaging
import com.yandex.mapkit.MapKitFactory
import io.appmetrica.analytics.AppMetrica
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val server = StubServer()

    @After
    fun stop() = server.close()

    @Test
    fun startInjectsTheGraphAndKeepsThePushToken() {
        val app = app()
        idle()
        // After idling, the stored push token is the one FirebaseMessaging reports.
        assertEquals(FirebaseMessaging.getInstance().token.result, app.credentialStore.getPushToken())
        assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("obterel_default"))
        assertEquals("YOUR_APPMETRICA_API_KEY", AppMetrica.config!!.apiKey)
        assertEquals("YOUR_MAPKIT_API_KEY", MapKitFactory.apiKey)
        // The application's cache and the component's are one instance.
        assertTrue(app.appCache === app.appComponent!!.module.appCache)
    }

    @Test
    fun theDailyWorkIsEnqueuedOnceAndSendsTheSavedToken() {
        val info = scheduledWork()
        assertEquals(NetworkType.CONNECTED, info.constraints.requiredNetworkType)
        assertTrue(info.constraints.requiresBatteryNotLow())
        WorkManagerTestInitHelper.getTestDriver(app())!!.setAllConstraintsMet(info.id)
        // Meeting the constraints runs the worker at once; the server gets the saved token exactly
        // once.
        assertEquals(listOf(app().credentialStore.getPushToken()), server.pushTokens)
    }

    @Test
    fun aFailedSendIsRetried() {
        // The API base points at a path the stub server does not serve, so the send fails.
        System.setProperty("obterel.apiUrl", "${server.url}/missing/")
        val info = scheduledWork()
        WorkManagerTestInitHelper.getTestDriver(app())!!.setAllConstraintsMet(info.id)
        val after = WorkManager.getInstance(app()).getWorkInfoById(info.id).get()!!
        assertEquals(WorkInfo.State.ENQUEUED, after.state)
        // ENQUEUED with one attempt means the failed run asked for a retry instead of failing for
        // good.
        assertEquals(1, after.runAttemptCount)
        assertTrue(server.pushTokens.isEmpty())
    }

    private fun scheduledWork(): WorkInfo {
        idle()
        startMain()
        return WorkManager.getInstance(app()).getWorkInfosForUniqueWork("goulashSendTokenWork").get().single()
    }

    @Test
    fun aLocaleSpanKeepsItsLocales() {
        val locales = LocaleList.forLanguageTags("ru-RU,en-US")
        assertEquals(locales, LocaleSpanFactory.createLocaleSpan(locales).locales)
    }
}
