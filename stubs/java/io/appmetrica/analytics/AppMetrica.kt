// Stand-in for AppMetrica analytics: keeps the configuration it is activated with and the events
// reported to it (readable by a run), and sends nothing.
package io.appmetrica.analytics

import android.app.Application
import android.content.Context

class AppMetricaConfig private constructor(val apiKey: String, val crashReporting: Boolean, val locationTracking: Boolean) {
    class Builder(private val apiKey: String) {
        private var crashReporting = false
        private var locationTracking = false

        fun withCrashReporting(enabled: Boolean) = apply { crashReporting = enabled }

        fun withLocationTracking(enabled: Boolean) = apply { locationTracking = enabled }

        fun build() = AppMetricaConfig(apiKey, crashReporting, locationTracking)
    }

    companion object {
        fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}

object AppMetrica {
    var config: AppMetricaConfig? = null
        private set

    val events = mutableListOf<Pair<String, Map<String, Any>>>()

    fun activate(context: Context, config: AppMetricaConfig) {
        this.config = config
    }

    /**
     * A no-op, unlike AppMetrica's.
     */
    fun enableActivityAutoTracking(application: Application) = Unit

    /**
     * Appends to events instead of sending anything, so the list grows until a caller clears it.
     */
    fun reportEvent(eventName: String, attributes: Map<String, Any>) {
        events += eventName to attributes
    }
}
