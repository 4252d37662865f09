/*
 * Runs inside StubServer's use block, so the URL properties point at the local server before the
 * activity is built, and the server stops when start returns.
 */
package ru.obterel.android

import android.content.Intent
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

/**
 * The README's start command: starts the app, with the server stand-in running, for the Intent given
 * as -Dintent (a URL, or push extras as key=value words), and prints the screen shown.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() = StubServer().use {
        val given = System.getProperty("intent").orEmpty()
        val intent = Intent(app(), MainActivity::class.java)
        // Any other value is split into words, and words without = are dropped. Each remaining
        // word becomes a string extra, split at its first =, so a=b=c gives key a and value b=c.
        if ("://" in given) intent.data = Uri.parse(given)
        else given.split(' ').filter { '=' in it }.forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=')) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        println("shown: ${activity.shownScreen()}")
    }
}
