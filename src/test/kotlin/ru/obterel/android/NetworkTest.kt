/*
 * Exercises the app's HTTP stack against a local stub server: error logging, request headers, JSON
 * parsing and the SBP bank list. api points the base URL at a server path through a system
 * property and then builds a client and API from NetworkModule. Tests share the stored credentials
 * and the global auth flag, which stop puts back.
 */
package ru.obterel.android

import app.auth.CredentialStore
import app.core.BuildFlags
import app.errors.ErrorLogger
import app.network.NetworkModule
import app.network.interceptors.TimeSyncInterceptor
import java.util.Date
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val server = StubServer()
    private val store = CredentialStore(app())

    @After
    fun stop() {
        server.close()
        // The flag is global and one test turns it off.
        BuildFlags.authEnabled = true
    }

    private fun api(path: String): app.network.api.MobileApi {
        System.setProperty("obterel.apiUrl", "${server.url}/$path/")
        val client = NetworkModule.createOkHttpClient(store, TimeSyncInterceptor())
        return NetworkModule.createApi(client, NetworkModule.createGson(), ErrorLogger(store), store)
    }

    @Test
    fun onlyAServerErrorIsLogged() {
        server.handle("/broken/") { 500 to "" }
        // A 404 is thrown to the caller but not logged.
        assertEquals(404, assertThrows(HttpException::class.java) { api("missing").sendPushToken("t").blockingAwait() }.code())
        assertThrows(HttpException::class.java) { api("broken").sendPushToken("t").blockingAwait() }
        idleUntil { server.logEntries.isNotEmpty() }
        // Waits a little more so a late second entry would show in the comparison.
        Thread.sleep(200)
        // The entry names the failing URL and status text and carries the session id as clientId.
        val entry = """{"host":"127","type":"error","value":"${server.url}/broken/push_token Internal Server Error","clientId":"${store.getSessionId()}"}"""
        assertEquals(listOf(entry), server.logEntries)
    }

    /** The headers of a request through the app's client, as the server gets them. */
    private fun headers(): okhttp3.Headers {
        var sent: Request? = null
        val time = TimeSyncInterceptor()
        // Appended after the app's own interceptors, so it sees the request with their headers
        // added.
        NetworkModule.createOkHttpClient(store, time).newBuilder().addInterceptor { chain -> chain.request().also { sent = it }.let(chain::proceed) }
            .build().newCall(Request.Builder().url("${server.url}/sbp/members").build()).execute().close()
        // The time interceptor took the server's time from the response.
        assertNotNull(time.serverTime)
        return sent!!.headers
    }

    @Test
    fun requestsCarryTheAppsHeaders() {
        store.savePushToken("push")
        val headers = headers()
        assertEquals("application/json", headers["Accept"])
        assertEquals("Obterel/1.54.00 (Android; ${store.getSessionId()})", headers["User-Agent"])
        assertEquals("push", headers["X-Push-Token"])
        assertEquals(store.getSessionId(), headers["X-Session-Id"])
        // No Authorization header while no auth token is stored.
        assertNull(headers["Authorization"])

        // commit writes at once, so the next request already carries the token as a Bearer header.
        app().getSharedPreferences("credentials", 0).edit().putString(CredentialStore.AUTH_TOKEN, "secret").commit()
        assertEquals("Bearer secret", headers()["Authorization"])
        BuildFlags.authEnabled = false
        // Turning auth off drops the header even with a token saved.
        assertNull(headers()["Authorization"])
        val loggers = NetworkModule.createOkHttpClient(store, TimeSyncInterceptor()).interceptors.filterIsInstance<HttpLoggingInterceptor>()
        assertEquals(listOf(HttpLoggingInterceptor.Level.NONE), loggers.map { it.level })
    }

    data class Order(val created: Date?, val total: Int?)

    @Test
    fun jsonDatesAndEmptyValues() {
        val gson = NetworkModule.createGson()
        val order = gson.fromJson("""{"created":"2024-05-01T12:30:00+03:00","total":""}""", Order::class.java)
        /**
         * The +03:00 offset is applied, so the instant is three hours earlier in UTC.
         */
        assertEquals(Date(1714555800000), order.created)
        /**
         * An empty string for a number reads as null.
         */
        assertNull(order.total)
        assertEquals(order, gson.fromJson(gson.toJson(order), Order::class.java))
        /**
         * An unparseable date yields null instead of an error.
         */
        assertNull(gson.fromJson("""{"created":"1 May"}""", Order::class.java).created)
    }

    @Test
    fun theBankListComesFromTheServer() {
        assertEquals(4, NetworkModule.createSbpService().getMembers().blockingGet().size)
    }
}
