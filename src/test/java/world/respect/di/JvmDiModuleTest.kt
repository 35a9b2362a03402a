/*
 * Checks that validating a feed fails on a broken link. A local server serves only /feed, whose
 * one publication links to book, so fetching the resolved URL gets a 404. The test asserts that
 * the thrown ClientRequestException came from that request.
 */
package world.respect.di

import com.sun.net.httpserver.HttpServer
import io.ktor.client.plugins.ClientRequestException
import java.net.InetSocketAddress
import kotlin.test.*
import kotlinx.coroutines.runBlocking
import org.kodein.di.*
import world.respect.domain.validator.ValidateLinkUseCase

class JvmDiModuleTest {
    @Test
    fun feedWithMissingLinkFails() = runBlocking<Unit> {
        // Port 0 asks for any free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress(0), 0)
        server.createContext("/feed") {
            val body = """{"publications":[{"links":[{"href":"book"}]}]}""".toByteArray()
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
        server.start()
        val url = "http://localhost:${server.address.port}"
        val error = assertFailsWith<ClientRequestException> {
            DI { import(JvmCoreDiMOdule) }.direct.instance<ValidateLinkUseCase>()("$url/feed", "application/opds+json")
        }
        assertEquals("$url/book", error.response.call.request.url.toString())
        server.stop(0)
    }
}
