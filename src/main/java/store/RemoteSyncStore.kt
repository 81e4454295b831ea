package store

import remote.WatchStream
import remote.WriteStream
import state.OnlineStatusTracker

/** Keeps the watch and write streams to the remote store; type 28 restarts them on network changes. */
class RemoteSyncStore(
    @JvmField val watchStream: WatchStream,
    @JvmField val writeStream: WriteStream,
    @JvmField val onlineStatusTracker: OnlineStatusTracker,
) {

    @JvmField var networkEnabled = false

    fun startStreams() {
        networkEnabled = true
        watchStream.start()
        writeStream.start()
    }

    fun stopStreams() {
        watchStream.stop()
        writeStream.stop()
    }
}
