// Stand-in for the servers that can't be had here, on one port of this machine:
//   POST /api/push_token  the app's API: keeps the push token it is sent (a blank one is refused)
//   POST /log/log         the log endpoint: keeps the log entries it is sent
//   GET  /sbp/members     the SBP bank list, read from banks.json beside this file
// Any other path answers 404. It prints what it receives and points BuildFlags' URLs at itself.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class StubServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val pushTokens = CopyOnWriteArrayList<String>()
    val logEntries = CopyOnWriteArrayList<String>()
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        handle("/api/push_token") { body -> if (body.isBlank()) 400 to "" else 200 to "".also { pushTokens += body } }
        handle("/log/log") { body -> 200 to "".also { logEntries += body } }
        handle("/sbp/members") { 200 to javaClass.getResource("/banks.json")!!.readText() }
        server.start()
        System.setProperty("obterel.apiUrl", "$url/api/")
        System.setProperty("obterel.logUrl", "$url/log/")
        System.setProperty("obterel.sbpUrl", "$url/sbp/")
    }

    /** Answers requests under path with answer(request body): status and JSON body. */
    fun handle(path: String, answer: (String) -> Pair<Int, String>) {
        server.createContext(path) { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            println("stub server: ${exchange.requestMethod} ${exchange.requestURI} $body")
            val (status, text) = answer(body)
            val bytes = text.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    override fun close() = server.stop(0)
}
