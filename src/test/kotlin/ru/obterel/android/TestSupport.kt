/*
 * Test helpers over Robolectric's paused main looper: each helper that starts, shows or clicks
 * something idles afterwards, so callers see committed transactions and finished listeners.
 * startMain sets up a synchronous WorkManager before it builds MainActivity.
 */
package ru.obterel.android

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun app() = RuntimeEnvironment.getApplication() as ObterelApplication

/**
 * Runs every task already queued on the main looper, including tasks those tasks post, then
 * returns.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until done() or 5 s pass, for work that ends on another thread. */
fun idleUntil(done: () -> Boolean) {
    // Waits by wall clock, checking done() about every 10 ms; on timeout it returns without
    // failing, so the caller must still assert.
    val end = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        idle()
    }
}

/** WorkManager as this test's app configures it, running work on the calling thread. */
fun initWorkManager() = WorkManagerTestInitHelper.initializeTestWorkManager(
    app(), Configuration.Builder().setWorkerFactory(app().workManagerConfiguration.workerFactory).setExecutor(SynchronousExecutor()).build()
)

fun startMain(intent: Intent = Intent(app(), MainActivity::class.java)): MainActivity {
    initWorkManager()
    // setup() takes the activity through create, start, resume and visible before the queued work
    // is run.
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
}

/**
 * Fails if R.id.container is empty or holds a fragment that is not a ScreenFragment.
 */
fun MainActivity.shownScreen() = (supportFragmentManager.findFragmentById(R.id.container) as ScreenFragment).describe()

fun <T : DialogFragment> MainActivity.showDialog(dialog: T): T = dialog.also {
    it.show(supportFragmentManager, "dialog")
    idle()
}

/** Every result posted to the activity's fragments under key. */
fun MainActivity.results(key: String) = mutableListOf<Bundle>().also { list ->
    supportFragmentManager.setFragmentResultListener(key, this) { _, bundle -> list += bundle }
}

fun <T : android.view.View> androidx.fragment.app.Fragment.view(id: Int): T = requireView().findViewById<T>(id)!!

fun androidx.fragment.app.Fragment.click(id: Int) {
    view<android.view.View>(id).performClick()
    idle()
}
