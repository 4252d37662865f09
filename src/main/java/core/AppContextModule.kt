/*
 * Holds the application context; the companion, named Factory, returns itself from factory() and
 * builds modules with create.
 */
package core

import android.content.Context

/** The application context, the root of the dependency graph. */
class AppContextModule(val context: Context) {
    companion object Factory {
        fun factory() = Factory

        fun create(context: Context) = AppContextModule(context)
    }
}
