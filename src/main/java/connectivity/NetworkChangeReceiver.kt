/*
 * Handles connectivity broadcasts on older API levels. On each broadcast it reads the active
 * network and reports REACHABLE or UNREACHABLE to the callback.
 */
package connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import function.ValueCallback
import remote.NetworkStatus

/** Reads the active network on each connectivity broadcast. */
class NetworkChangeReceiver(
    private val connectivityManager: ConnectivityManager,
    private val callback: ValueCallback,
) : BroadcastReceiver() {

    @Suppress("DEPRECATION")
    override fun onReceive(context: Context, intent: Intent) {
        // A missing active network counts as unreachable, as does one that is present but not
        // connected.
        val connected = connectivityManager.activeNetworkInfo?.isConnected == true
        callback.accept(if (connected) NetworkStatus.REACHABLE else NetworkStatus.UNREACHABLE)
    }
}
