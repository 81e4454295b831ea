/*
 * Covers the remote sync streams, network reachability reporting and the store's reaction to
 * reachability changes, each reached through typed DispatchRunnable jobs. Log checks read
 * ShadowLog by tag, and each stream message starts with the stream's identity hash in hex. A
 * stream moves from Error to Backoff on restart and opens once the main looper is advanced by the
 * backoff time. Monitor and receiver callbacks append to the shared statuses list in the order
 * they fire.
 */
package remote

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Looper
import android.util.Log
import app.dispatch.DispatchRunnable
import connectivity.NetworkChangeReceiver
import java.time.Duration
import network.ConnectivityMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork
import rpc.AsciiKey
import rpc.RpcMetadata
import rpc.RpcStatus
import state.OnlineStatusTracker
import status.OnlineStatus
import store.RemoteSyncStore

@RunWith(RobolectricTestRunner::class)
class RemoteStoreTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val statuses = ArrayList<Any?>()

    /**
     * Formats each entry as its priority number, a space and the message, which is the form the
     * expected lists are built in.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { "${it.type} ${it.msg}" }

    @Test
    fun listedReceivedHeadersAreLoggedOnlyWhenDebugIsOn() {
        val stream = WatchStream()
        val metadata = RpcMetadata()
        metadata.put(AsciiKey("Date", RpcMetadata.TEXT_MARSHALLER), "today")
        metadata.put(AsciiKey("secret", RpcMetadata.TEXT_MARSHALLER), "hidden")
        // Type 24 hands received headers to the stream; with DEBUG not enabled yet, nothing is
        // logged.
        DispatchRunnable(24, StreamListener(stream), metadata).run()
        assertEquals(listOf<String>(), logs("WatchStream"))
        // Entries are still written under the stream's own tag; only this tag's level gates them.
        ShadowLog.setLoggable("Program", Log.DEBUG)
        DispatchRunnable(24, StreamListener(stream), metadata).run()
        val unlisted = RpcMetadata()
        unlisted.put(AsciiKey("secret", RpcMetadata.TEXT_MARSHALLER), "hidden")
        // Holds only an unlisted key, so it adds no entry; the earlier call also dropped its
        // unlisted key and printed only Date.
        DispatchRunnable(24, StreamListener(stream), unlisted).run()
        val id = "%x".format(System.identityHashCode(stream))
        assertEquals(listOf("${Log.DEBUG} ($id) Stream received headers: {Date=today}"), logs("WatchStream"))
    }

    @Test
    fun serverCloseEndsAStartedStreamWithErrorAndBackoff() {
        val stream = WriteStream()
        stream.start()
        // Even a code-0 close moves a started stream to Error.
        DispatchRunnable(25, StreamListener(stream), RpcStatus(0, null)).run()
        assertEquals(StreamState.Error, stream.state)
        // Starting from Error waits in Backoff; idling the main looper for BACKOFF_MS lets the
        // stream open.
        stream.start()
        assertEquals(StreamState.Backoff, stream.state)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RemoteStream.BACKOFF_MS))
        assertEquals(StreamState.Open, stream.state)
        // A non-zero status is logged at WARN with the status's own text.
        DispatchRunnable(25, StreamListener(stream), RpcStatus(14, "unavailable")).run()
        val id = "%x".format(System.identityHashCode(stream))
        assertEquals(listOf("${Log.WARN} ($id) Stream closed with status: RpcStatus(code=14, description=unavailable)."),
            logs("WriteStream"))
        // A further code-0 close after the code-14 close is expected to fail an assertion inside
        // the stream.
        assertThrows(AssertionError::class.java) {
            DispatchRunnable(25, StreamListener(stream), RpcStatus(0, null)).run()
        }
    }

    @Test
    fun monitorReportsReachabilityUntilItsCallbackIsUnregistered() {
        // Building the monitor registers exactly one network callback; available and lost map to
        // REACHABLE and UNREACHABLE.
        val monitor = ConnectivityMonitor(context) { statuses.add(it) }
        val shadowManager = shadowOf(monitor.connectivityManager)
        val callback = shadowManager.networkCallbacks.single()
        callback.onAvailable(ShadowNetwork.newInstance(1))
        callback.onLost(ShadowNetwork.newInstance(1))
        assertEquals(listOf(NetworkStatus.REACHABLE, NetworkStatus.UNREACHABLE), statuses)
        // Running the unregister action removes that callback from the manager.
        monitor.unregister.run()
        assertTrue(shadowManager.networkCallbacks.isEmpty())
    }

    @Test
    @Suppress("DEPRECATION")
    fun receiverReportsTheActiveNetworkUntilUnregistered() {
        // This monitor only supplies its ConnectivityManager; its own callback drops every status.
        val monitor = ConnectivityMonitor(context) {}
        val receiver = NetworkChangeReceiver(monitor.connectivityManager) { statuses.add(it) }
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // The broadcast is delivered on the main looper, so it must be idled before statuses holds
        // anything.
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(NetworkStatus.REACHABLE), statuses)
        // Type 27 unregisters the receiver from the application context.
        DispatchRunnable(27, monitor, receiver).run()
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.any { it.broadcastReceiver == receiver })
    }

    @Test
    fun reachabilityChangeRestartsStreamsUnlessItAgreesOrNetworkIsOff() {
        val tracker = OnlineStatusTracker()
        val store = RemoteSyncStore(WatchStream(), WriteStream(), tracker)
        store.startStreams()
        // Forces the watch stream into Error so a later restart shows as a change of state.
        store.watchStream.close(StreamState.Error, RpcStatus(14, null))
        tracker.updateStatus(OnlineStatus.ONLINE)
        // Tracker ONLINE and REACHABLE agree, so the streams are left alone and the watch stream
        // stays in Error.
        DispatchRunnable(28, store, NetworkStatus.REACHABLE).run()
        assertEquals(StreamState.Error, store.watchStream.state)
        // A disagreeing status resets the tracker to UNKNOWN and reopens both streams.
        DispatchRunnable(28, store, NetworkStatus.UNREACHABLE).run()
        assertEquals(OnlineStatus.UNKNOWN, tracker.currentStatus)
        assertEquals(listOf(StreamState.Open, StreamState.Open), listOf(store.watchStream.state, store.writeStream.state))
        assertTrue(store.networkEnabled)
        store.networkEnabled = false
        // With the network turned off, a reachability change does not switch it back on.
        DispatchRunnable(28, store, NetworkStatus.REACHABLE).run()
        assertFalse(store.networkEnabled)
    }
}
