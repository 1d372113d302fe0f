package com.fentalor.stock.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.yx.basic.common.SingleManager

/**
 * Posts a NetworkChange on connectivity broadcasts. Only wifi and cellular are reported; any
 * other transport posts nothing.
 */
class NetworkBroadcast : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent or any other action is ignored.
        if (intent?.action != ConnectivityManager.CONNECTIVITY_ACTION) {
            return
        }

        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // check build is api level 23 or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // get the active network
            val network = connectivityManager.activeNetwork

            // With no active network nothing is posted, so on API 23+ this path never reports a
            // disconnect.
            if (network != null) {
                // get the network capabilities
                val networkCapabilities = connectivityManager.getNetworkCapabilities(network)

                if (networkCapabilities != null) {
                    when {
                        // Wifi is checked first, so a network with both transports is reported as
                        // wifi.
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                            // is wifi
                            SingleManager.getRxBus()
                                .post(NetworkChange(true, NetworkCapabilities.TRANSPORT_WIFI))

                        }

                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                            // is mobile network
                            SingleManager.getRxBus()
                                .post(NetworkChange(true, NetworkCapabilities.TRANSPORT_CELLULAR))
                        }
                    }
                }
            }
        } else {
            // get deprecated network info
            val networkInfo = connectivityManager.activeNetworkInfo

            // The legacy path passes isConnected, so unlike the API 23+ path it can post false.
            // Null info posts nothing.
            if (networkInfo != null) {
                // check network type
                if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    // connected by wifi
                    SingleManager.getRxBus()
                        .post(NetworkChange(networkInfo.isConnected, ConnectivityManager.TYPE_WIFI))

                } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    // connected by mobile network
                    SingleManager.getRxBus()
                        .post(NetworkChange(networkInfo.isConnected, ConnectivityManager.TYPE_MOBILE))
                }
            }
        }
    }
}
