/*
 * Reports each change in network reachability to the callback as a NetworkStatus. On API 24 and
 * later it registers a default-network callback with the ConnectivityManager. On older versions it
 * registers a receiver for the connectivity broadcast. Each branch stores in unregister a
 * DispatchRunnable built from the object it registered.
 */
package network

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import app.dispatch.DispatchRunnable
import connectivity.DefaultNetworkCallback
import connectivity.NetworkChangeReceiver
import function.ValueCallback

/** Reports each change of reachability, as a NetworkStatus, to the callback until [unregister] runs. */
class ConnectivityMonitor(@JvmField val context: Context, callback: ValueCallback) {

    @JvmField val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    @JvmField val unregister: Runnable

    init {
        unregister = if (Build.VERSION.SDK_INT >= 24) {
            val networkCallback = DefaultNetworkCallback(callback)
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
            DispatchRunnable(26, this, networkCallback)
        } else {
            val receiver = NetworkChangeReceiver(connectivityManager, callback)
            @Suppress("DEPRECATION")
            context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            DispatchRunnable(27, this, receiver)
        }
    }
}
