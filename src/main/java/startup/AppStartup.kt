/*
 * Forces the light theme for the whole process before any activity picks its resources.
 */
package startup

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate

object AppStartup {
    /** The app has a light theme only. */
    fun init(application: Application) {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }
}
