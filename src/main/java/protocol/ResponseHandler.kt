package protocol

import app.dispatch.RtspClient
import app.dispatch.RtspHeaders
import app.dispatch.RtspMessageUtil
import preconditions.Checks

class ResponseHandler private constructor(
    @JvmField val owner: RtspClient?,
    @JvmField val headers: RtspHeaders?,
    @JvmField val sessionDescription: List<String>?,
    @JvmField val type: Int,
) {

    /** The message handler of [owner]; `DispatchRunnable(0, handler, lines)` hands it each server message. */
    constructor(owner: RtspClient) : this(owner, null, null, 0)

    /** A DESCRIBE response: its headers and the control URI of each media track. */
    constructor(headers: RtspHeaders, sessionDescription: List<String>, type: Int, fromServer: Boolean) :
        this(null, headers, sessionDescription, type)

    /** Queues a SETUP for each track of the description and sends the first. */
    fun onDescribeResponseReceived(response: ResponseHandler) {
        val client = owner!!
        for (control in response.sessionDescription!!) {
            client.pendingSetupTracks.add(RtspMessageUtil.resolveUri(client.uri, control))
        }
        client.continueSetupRtspTrack()
    }

    fun onPauseResponseReceived() {
        val client = owner!!
        Checks.checkState(client.rtspState == 2)
        client.rtspState = 1
    }
}
