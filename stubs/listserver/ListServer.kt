// Stand-in for the list server that the requestUrl string names: an HTTP server on this machine that
// answers a POSTed form holding packageName with packageName followed by the list file.
package listserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class ListServer(port: Int, private val packageName: String, private val list: File) {
    // The last form received, field name to value.
    @Volatile
    var form = mapOf<String, String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/") { exchange ->
            form = exchange.requestBody.reader().readText().split("&").associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            val reply = (if (packageName in form.values) packageName + list.readText() else "No list.").toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
