package remote

import android.os.Handler
import android.os.Looper
import rpc.RpcStatus

/**
 * A stream to the remote store. After a close with [StreamState.Error], the next start waits
 * [BACKOFF_MS] in [StreamState.Backoff] before it opens, unless [skipBackoff] was called.
 */
open class RemoteStream {

    @JvmField var state = StreamState.Initial
    @JvmField var backoffMs = 0L
    private val handler = Handler(Looper.getMainLooper())

    fun isStarted(): Boolean = state == StreamState.Backoff || state == StreamState.Open

    fun start() {
        if (backoffMs == 0L) {
            state = StreamState.Open
            return
        }
        state = StreamState.Backoff
        handler.postDelayed({ if (state == StreamState.Backoff) state = StreamState.Open }, backoffMs)
        backoffMs = 0
    }

    fun stop() {
        if (isStarted()) close(StreamState.Initial, null)
    }

    fun close(finalState: StreamState, status: RpcStatus?) {
        state = finalState
        backoffMs = if (finalState == StreamState.Error) BACKOFF_MS else 0
    }

    fun skipBackoff() {
        backoffMs = 0
    }

    companion object {
        const val BACKOFF_MS = 1000L
    }
}

class WatchStream : RemoteStream()

class WriteStream : RemoteStream()
