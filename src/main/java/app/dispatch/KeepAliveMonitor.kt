package app.dispatch

import android.os.Handler
import android.os.Looper

/** Sends OPTIONS every interval once posted, keeping the client's session alive. */
class KeepAliveMonitor(private val client: RtspClient, private val intervalMs: Long) : Runnable {

    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField var isStarted = false

    override fun run() {
        client.messageSender.sendRequest(client.messageSender.buildRequest(4, client.sessionId, emptyMap(), client.uri))
        handler.postDelayed(this, intervalMs)
    }
}
