/*
 * Schedulers for RxJava: io is the shared IO pool, and main posts every task to the main looper,
 * even when called from the main thread.
 */
package app.core

import android.os.Handler
import android.os.Looper
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

object RxSchedulers {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun io(): Scheduler = Schedulers.io()

    fun main(): Scheduler = Schedulers.from { mainHandler.post(it) }
}
