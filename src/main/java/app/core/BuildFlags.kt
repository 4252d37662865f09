/*
 * Global mutable switches and base URLs; each URL is read from its system property on every
 * access, so a property set before a client is built changes where it points.
 */
package app.core

/**
 * Build switches. The base URLs default to the production hosts; a system property of the same
 * name (e.g. -Dobterel.apiUrl=http://127.0.0.1:8080/api/) points a run or a test at this machine.
 */
object BuildFlags {
    var authEnabled = true

    /** Only a debug build logs each HTTP exchange, with its headers and bodies. */
    var debug = false

    val apiUrl: String get() = System.getProperty("obterel.apiUrl") ?: "https://mobile.example/api/"

    val logUrl: String get() = System.getProperty("obterel.logUrl") ?: "https://logs.example/"

    val sbpUrl: String get() = System.getProperty("obterel.sbpUrl") ?: "https://qr.nspk.ru/"
}
