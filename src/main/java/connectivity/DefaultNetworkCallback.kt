/*
 * Maps default-network events to reachability: when a network becomes available it reports
 * REACHABLE, and when one is lost it reports UNREACHABLE.
 */
package connectivity

import android.net.ConnectivityManager
import android.net.Network
import function.ValueCallback
import remote.NetworkStatus

class DefaultNetworkCallback(private val callback: ValueCallback) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) = callback.accept(NetworkStatus.REACHABLE)

    override fun onLost(network: Network) = callback.accept(NetworkStatus.UNREACHABLE)
}
