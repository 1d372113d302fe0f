/*
 * Reports the transport of each network that becomes available by posting a `NetworkChange` on the
 * app's Rx bus. `register` installs the single callback object with a default request, and
 * `unregister` removes that same object. The two calls should therefore be paired. Posts come from
 * the connectivity manager's callback thread, not the main thread.
 */
package com.fentalor.stock.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.yx.basic.common.SingleManager

class NetworkMonitor(context: Context) {

    private val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // when connected to internet

            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)

            if (networkCapabilities != null) {
                // Wifi is checked first, so a network with both transports is reported as wifi.
                // Any other transport posts nothing, and the connected flag is always true here.
                when {
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                        SingleManager.getRxBus().post(NetworkChange(true, NetworkCapabilities.TRANSPORT_WIFI))
                    }
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                        SingleManager.getRxBus()
                            .post(NetworkChange(true, NetworkCapabilities.TRANSPORT_CELLULAR))
                    }
                }
            }
        }

        // Losing a network posts nothing, so subscribers never see a disconnect from this class.
        override fun onLost(network: Network) {
            super.onLost(network)
            // when lost internet
        }
    }

    fun register() {
        val networkRequest = NetworkRequest.Builder()
            .build()

        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
    }

    fun unregister() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
