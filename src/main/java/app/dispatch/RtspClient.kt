package app.dispatch

import android.net.Uri
import builders.HeaderBuilder
import immutable.ArrayReadOnlyMap
import immutable.ReadOnlyListBuilder
import java.io.OutputStream
import java.util.ArrayDeque
import listeners.SessionInfoListener
import protocol.ResponseHandler
import util.MediaUtil

/**
 * An RTSP client. [start] sends OPTIONS; the caller then feeds each message of the server, as
 * lines, to `DispatchRunnable(0, messageHandler, lines)`, which leads on to DESCRIBE, SETUP and PLAY.
 * Requests are written to the given output.
 */
class RtspClient(
    @JvmField val sessionInfoListener: SessionInfoListener,
    @JvmField val playbackEventListener: PlaybackEventListener,
    @JvmField val userAgent: String,
    @JvmField var uri: Uri,
    output: OutputStream,
) {

    interface PlaybackEventListener {
        fun onPlaybackStarted(startPositionUs: Long, trackTimingList: List<RtspTrackTiming>)
    }

    @JvmField val messageHandler = ResponseHandler(this)
    @JvmField val messageSender = RtspMessageSender(this)
    @JvmField val messageChannel = RtspMessageChannel(output)
    @JvmField val pendingRequests = HashMap<Int, RtspRequest>()
    @JvmField val pendingSetupTracks = ArrayDeque<Uri>()
    @JvmField var rtspState = -1
    @JvmField var rtspAuthUserInfo = RtspMessageUtil.parseUserInfo(uri)
    @JvmField var rtspAuthenticationInfo: RtspAuthenticationInfo? = null
    @JvmField var receivedAuthorizationRequest = false
    @JvmField var sessionId: String? = null
    @JvmField var sessionTimeoutMs = 60000L
    @JvmField var keepAliveMonitor: KeepAliveMonitor? = null
    @JvmField var pendingSeekPositionUs = MediaUtil.TIME_UNSET

    fun start() {
        rtspState = 0
        messageSender.sendRequest(messageSender.buildRequest(4, sessionId, emptyMap(), uri))
    }

    /** Sends SETUP for the next track that DESCRIBE listed, or PLAY once every track is set up. */
    fun continueSetupRtspTrack() {
        val track = pendingSetupTracks.poll()
        val request = if (track == null) {
            messageSender.buildRequest(6, sessionId, ArrayReadOnlyMap.create(1, arrayOf("Range", "npt=0.000-"), null), uri)
        } else {
            messageSender.buildRequest(10, sessionId, ArrayReadOnlyMap.create(1, arrayOf("Transport", "RTP/AVP;unicast"), null), track)
        }
        messageSender.sendRequest(request)
    }

    companion object {
        fun dispatchRtspError(client: RtspClient, error: RtspPlaybackException) {
            client.sessionInfoListener.onRequestFailed(error.message.toString(), error)
        }
    }
}

/** Builds and sends the requests of the [client]. */
class RtspMessageSender(@JvmField val client: RtspClient) {

    /** The CSeq of the next request. */
    @JvmField var nextCSeq = 0

    private var lastRequest: RtspRequest? = null

    fun buildRequest(method: Int, sessionId: String?, headers: Map<String, String>, uri: Uri): RtspRequest {
        val builder = HeaderBuilder(client.userAgent, sessionId, nextCSeq++)
        val authenticationInfo = client.rtspAuthenticationInfo
        val userInfo = client.rtspAuthUserInfo
        if (authenticationInfo != null && userInfo != null) {
            builder.add("Authorization", authenticationInfo.getAuthorizationHeaderValue(userInfo, uri, method))
        }
        for ((name, value) in headers) {
            builder.add(name, value)
        }
        return RtspRequest(uri, method, RtspHeaders(builder), "")
    }

    fun sendRequest(request: RtspRequest) {
        client.pendingRequests[request.headers.get("CSeq")!!.toInt()] = request
        val lines = ReadOnlyListBuilder(8)
        lines.add(RtspMessageUtil.toMethodString(request.method) + " " + request.uri + " RTSP/1.0")
        val namedHeaders = request.headers.namedHeaders
        for (name in namedHeaders.map.keys) {
            for (value in namedHeaders.get(name)) lines.add("$name: $value")
        }
        client.messageChannel.send(lines.add("").add(request.messageBody).build())
        lastRequest = request
    }

    /** Sends the last request again, with a new CSeq and the Authorization known now. */
    fun retryLastRequest() {
        val request = lastRequest!!
        val headers = request.headers.namedHeaders.map
            .filterKeys { it !in listOf("CSeq", "User-Agent", "Session", "Authorization") }
            .mapValues { it.value.last() }
        sendRequest(buildRequest(request.method, client.sessionId, headers, request.uri))
    }
}

/** Writes messages to the server, their lines joined with CRLF. */
class RtspMessageChannel(private val output: OutputStream) {

    fun send(lines: List<String>?) {
        output.write((lines ?: return).joinToString(RtspMessageUtil.LINE_SEPARATOR).toByteArray())
        output.flush()
    }
}

class RtspUdpUnsupportedTransportException(message: String) : RtspPlaybackException(message)
