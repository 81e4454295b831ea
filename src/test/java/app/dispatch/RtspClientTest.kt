package app.dispatch

import android.net.Uri
import android.os.Looper
import immutable.ReadOnlyList
import java.io.ByteArrayOutputStream
import java.time.Duration
import listeners.SessionInfoListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import parsing.MalformedDataException

@RunWith(RobolectricTestRunner::class)
class RtspClientTest {

    private val output = ByteArrayOutputStream()
    private val failures = ArrayList<Pair<String, Throwable?>>()
    private val playbackStarts = ArrayList<Pair<Long, List<RtspTrackTiming>>>()
    private val listener = object : SessionInfoListener, RtspClient.PlaybackEventListener {
        override fun onRequestFailed(message: String, cause: Throwable?) {
            failures.add(message to cause)
        }

        override fun onPlaybackStarted(startPositionUs: Long, trackTimingList: List<RtspTrackTiming>) {
            playbackStarts.add(startPositionUs to trackTimingList)
        }
    }
    private var client = newClient("rtsp://user:pass@host/stream")

    private fun newClient(uri: String) = RtspClient(listener, listener, "agent", Uri.parse(uri), output)

    /** Feeds a server message to the client; by default it answers the last request. */
    private fun receive(firstLine: String, vararg lines: String, cSeq: Int = client.messageSender.nextCSeq - 1) {
        val message = listOf(firstLine, "CSeq: $cSeq") + lines + if ("" in lines) listOf() else listOf("")
        DispatchRunnable(0, client.messageHandler, ReadOnlyList.copyOf(message)).run()
    }

    private fun send(method: Int, vararg headers: Pair<String, String>) = client.messageSender.sendRequest(
        client.messageSender.buildRequest(method, client.sessionId, mapOf(*headers), client.uri)
    )

    /** What the client wrote since the last call. */
    private fun sent() = output.toString().also { output.reset() }

    @Test
    fun optionsAnswerLeadsToDescribeUnlessDescribeIsNotPublic() {
        client.start()
        assertEquals("OPTIONS rtsp://user:pass@host/stream RTSP/1.0\r\nCSeq: 0\r\nUser-Agent: agent\r\n\r\n", sent())
        receive("RTSP/1.0 200 OK", "Public: OPTIONS, DESCRIBE")
        assertEquals(
            "DESCRIBE rtsp://user:pass@host/stream RTSP/1.0\r\nCSeq: 1\r\nUser-Agent: agent\r\nAccept: application/sdp\r\n\r\n",
            sent(),
        )
        send(4)
        receive("RTSP/1.0 200 OK")
        assertTrue(sent().contains("\r\n\r\nDESCRIBE "))
        send(4)
        receive("RTSP/1.0 200 OK", "Public: OPTIONS, SETUP")
        assertEquals(listOf("DESCRIBE not supported." to null), failures)
    }

    @Test
    fun describeSetsUpEachTrackThenPlays() {
        client.start()
        receive("RTSP/1.0 200 OK")
        sent()
        receive("RTSP/1.0 200 OK", "", "v=0", "m=video 0 RTP/AVP 96", "a=control:track1", "m=audio 0 RTP/AVP 97",
            "a=control:rtsp://host/stream/track2")
        assertEquals("SETUP rtsp://user:pass@host/stream/track1 RTSP/1.0\r\nCSeq: 2\r\nUser-Agent: agent\r\n" +
            "Transport: RTP/AVP;unicast\r\n\r\n", sent())
        receive("RTSP/1.0 200 OK", "Session: abc;timeout=30", "Transport: RTP/AVP;unicast")
        assertEquals(1, client.rtspState)
        assertEquals(30000L, client.sessionTimeoutMs)
        assertTrue(sent().startsWith("SETUP rtsp://host/stream/track2 RTSP/1.0\r\nCSeq: 3\r\nUser-Agent: agent\r\nSession: abc\r\n"))
        receive("RTSP/1.0 200 OK", "Session: abc;timeout=30", "Transport: RTP/AVP;unicast")
        assertEquals("PLAY rtsp://user:pass@host/stream RTSP/1.0\r\nCSeq: 4\r\nUser-Agent: agent\r\nSession: abc\r\n" +
            "Range: npt=0.000-\r\n\r\n", sent())
    }

    @Test
    fun playStartsPlaybackAndKeepAliveAndPauseReturnsToSetUp() {
        client.rtspState = 1
        client.sessionId = "abc"
        client.sessionTimeoutMs = 30000
        send(6)
        receive("RTSP/1.0 200 OK", "Range: npt=5.5-", "RTP-Info: url=track1;seq=7;rtptime=90,url=rtsp://h/t2;seq=8;rtptime=100")
        assertEquals(2, client.rtspState)
        val (startUs, timings) = playbackStarts.single()
        assertEquals(5_500_000L, startUs)
        assertEquals(listOf("rtsp://user:pass@host/stream/track1 7 90", "rtsp://h/t2 8 100"),
            timings.map { "${it.uri} ${it.sequenceNumber} ${it.rtpTimestamp}" })
        sent()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14999))
        assertEquals("", sent())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertTrue(sent().startsWith("OPTIONS rtsp://user:pass@host/stream RTSP/1.0\r\nCSeq: 1\r\nUser-Agent: agent\r\nSession: abc\r\n"))
        send(5)
        receive("RTSP/1.0 200 OK")
        assertEquals(1, client.rtspState)
    }

    @Test
    fun unauthorizedRequestIsRetriedOnceWithDigestWhenOffered() {
        client.start()
        receive("RTSP/1.0 200 OK")
        sent()
        receive("RTSP/1.0 401 Unauthorized", "WWW-Authenticate: Basic realm=\"r\"",
            "WWW-Authenticate: Digest realm=\"r\", nonce=\"n\", opaque=\"o\"")
        assertTrue(sent().contains("CSeq: 2\r\nUser-Agent: agent\r\nAuthorization: Digest username=\"user\", realm=\"r\", " +
            "nonce=\"n\", uri=\"rtsp://user:pass@host/stream\", response=\"b34e4ac887bef79df331926bf43ce4e7\", opaque=\"o\"\r\n" +
            "Accept: application/sdp\r\n"))
        receive("RTSP/1.0 401 Unauthorized", "WWW-Authenticate: Basic realm=\"r\"")
        assertEquals("DESCRIBE 401", failures.single().first)
    }

    @Test
    fun basicCredentialsAreSentAndMissingOnesFail() {
        client.start()
        receive("RTSP/1.0 401 Unauthorized", "WWW-Authenticate: Basic realm=\"r\"")
        assertTrue(sent().contains("CSeq: 1\r\nUser-Agent: agent\r\nAuthorization: Basic dXNlcjpwYXNz\r\n"))
        client = newClient("rtsp://host/stream")
        client.start()
        receive("RTSP/1.0 401 Unauthorized", "WWW-Authenticate: Basic realm=\"r\"")
        assertEquals("OPTIONS 401", failures.single().first)
    }

    @Test
    fun redirectDescribesTheNewLocation() {
        client.start()
        sent()
        receive("RTSP/1.0 301 Moved Permanently", "Location: rtsp://other:pw@host2/s")
        assertEquals("DESCRIBE rtsp://other:pw@host2/s RTSP/1.0\r\nCSeq: 1\r\nUser-Agent: agent\r\n" +
            "Accept: application/sdp\r\n\r\n", sent())
        assertEquals("other", client.rtspAuthUserInfo!!.username)
        receive("RTSP/1.0 302 Found")
        assertEquals(listOf("Redirection without new location." to null), failures)
    }

    @Test
    fun errorStatusesAndMalformedAnswersAreDispatched() {
        send(10, "Transport" to "RTP/AVP;unicast")
        receive("RTSP/1.0 461 Unsupported Transport")
        send(4)
        receive("RTSP/1.0 500 Internal Server Error")
        send(10, "Transport" to "RTP/AVP;unicast")
        receive("RTSP/1.0 200 OK", "Session: a b", "Transport: RTP/AVP;unicast")
        send(10, "Transport" to "RTP/AVP;unicast")
        receive("RTSP/1.0 200 OK", "Session: abc")
        assertTrue(failures[0].second is RtspUdpUnsupportedTransportException)
        assertEquals("OPTIONS 500", failures[1].first)
        for (failure in failures.drop(2)) {
            assertTrue((failure.second as RtspPlaybackException).cause is MalformedDataException)
        }
        assertEquals(4, failures.size)
    }

    @Test
    fun answersWithoutAPendingRequestAreIgnored() {
        client.start()
        sent()
        receive("RTSP/1.0 200 OK", cSeq = 9)
        assertEquals("", sent())
        receive("RTSP/1.0 200 OK", cSeq = 0)
        receive("RTSP/1.0 200 OK", cSeq = 0)
        assertEquals(1, sent().split("DESCRIBE ").size - 1)
    }

    @Test
    fun serverRequestsAreAnsweredWithMethodNotAllowed() {
        client.sessionId = "abc"
        receive("GET_PARAMETER rtsp://host/stream RTSP/1.0", cSeq = 7)
        assertEquals("RTSP/1.0 405 Method Not Allowed\r\nCSeq: 7\r\nUser-Agent: agent\r\nSession: abc\r\n\r\n", sent())
        assertEquals(8, client.messageSender.nextCSeq)
    }

    @Test
    fun parsersRejectMalformedInput() {
        val uri = Uri.parse("rtsp://host/s")
        for (parse in listOf(
            { RtspMessageUtil.parseWwwAuthenticateHeader("Bearer token") },
            { RtspMessageUtil.parseWwwAuthenticateHeader("Digest realm=\"r\"") },
            { RtspMessageUtil.parseSessionHeader("id;timeout") },
            { RtspSessionTiming.parseTiming("clock=19961108T143720Z-") },
            { RtspTrackTiming.parseTrackTiming(uri, "url=track1;seq=x;rtptime=1") },
            { RtspTrackTiming.parseTrackTiming(uri, "url=track1") },
            { SessionDescriptionParser.parse("v=0\r\nmalformed") },
        )) {
            assertThrows(MalformedDataException::class.java) { parse() }
        }
        assertThrows(IllegalArgumentException::class.java) { RtspMessageUtil.parseUserInfo(Uri.parse("rtsp://user@host")) }
        assertNull(RtspMessageUtil.parseUserInfo(uri))
        assertEquals(60000L, RtspMessageUtil.parseSessionHeader("abc").timeoutMs)
        assertEquals(0L, RtspSessionTiming.parseTiming("npt=now-").startTimeMs)
    }
}
