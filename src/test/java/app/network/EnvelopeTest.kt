/*
 * Starts a loopback HttpServer on a free port for each test and points the API base-URL property
 * at it. Each request body is parsed as a JSON object and queued, and every reply carries whatever
 * reply holds at that moment. Clearing the property after each test returns later tests to the
 * default base.
 */
package app.network

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralvemex.shortplayu.MintsApplication
import com.ralvemex.shortplayu.utils.AesUtil
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue

/** AuthInterceptor's edge cases, against a bare server that records envelopes and replies as told. */
@RunWith(RobolectricTestRunner::class)
class EnvelopeTest {

    private val received = LinkedBlockingQueue<JsonObject>()
    private var reply = ""
    private lateinit var http: HttpServer

    private val api get() = MintsApplication.getInstance().apiService

    @Before fun start() {
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // One context handles every path. A request body that is not a JSON object makes the parse
        // throw inside the handler.
        http.createContext("/") { ex ->
            received.add(JsonParser.parseString(String(ex.requestBody.readBytes())).asJsonObject)
            val out = reply.toByteArray()
            ex.sendResponseHeaders(200, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        http.start()
        // Port 0 lets the system choose a free port, which is read back here from http.address.
        System.setProperty(ApiService.ApiServiceFactory.BASE_URL_PROPERTY, "http://127.0.0.1:${http.address.port}/")
    }

    @After fun stop() {
        http.stop(0)
        System.clearProperty(ApiService.ApiServiceFactory.BASE_URL_PROPERTY)
    }

    @Test fun emptyBodyGoesOutUnencrypted() {
        reply = """{"status":200,"message":"ok"}"""
        assertEquals(200, api.confs.toBlocking().first().status)
        // The config call sends no fields, and its outgoing envelope still carries a data member
        // that holds an empty string.
        assertEquals("", received.take()["data"].asString)
    }

    @Test fun replyThatDoesNotDecryptToAnObjectPassesUnchanged() {
        reply = """{"status":200,"message":"ok","data":"not-a-cipher"}"""
        assertEquals("not-a-cipher", api.reportIndex(hashMapOf()).toBlocking().first().data)
        // Even an empty parameter map is not sent as the plain text {} in the envelope's data
        // member.
        assertNotEquals("{}", received.take()["data"].asString)
        // A JSON array encrypted with the app key decrypts, but not to an object. The reply's data
        // must therefore come back as the cipher text, unchanged.
        val array = AesUtil.encrypt("[1,2]", AesUtil.getKey())
        reply = """{"status":200,"message":"ok","data":"$array"}"""
        assertEquals(array, api.reportIndex(hashMapOf()).toBlocking().first().data)
    }
}
