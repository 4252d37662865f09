/*
 * One log record, sent as the body of LogMethods.logInternalServerError.
 */
package app.errors

data class LogEntry(val host: String, val type: String, val value: String, val clientId: String)
