/*
 * Checks connectivity in two ways: isNetworkConnected asks the system ConnectivityManager whether
 * the active network uses Wi-Fi, cellular or Ethernet transport, while hasInternetAccess tries a
 * TCP connection to port 80 on the host of the selected server URL. getUrlHost reads the server
 * index from PrefsUtils, so PrefsUtils.init must have run before getUrlHost or hasInternetAccess
 * is called.
 */
package com.lantavex.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NetworkUtils {
    companion object {
        var hasInternetAccess:Boolean = true

        @Suppress("DEPRECATION")
        fun isNetworkConnected(context: Context): Boolean {
            var result = false
            // If the service is not available, cm is null, the run block is skipped and the method
            // returns false.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            cm?.run {
                 // From API 23 the capabilities of the active network are checked; older releases
                 // use the deprecated NetworkInfo type, which counts only Wi-Fi and mobile.
                 result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val networkCapabilities = cm.getNetworkCapabilities(cm.activeNetwork)
                     (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) || (networkCapabilities?.hasTransport(
                        NetworkCapabilities.TRANSPORT_CELLULAR
                    ) == true) || (networkCapabilities?.hasTransport(
                        NetworkCapabilities.TRANSPORT_ETHERNET
                    ) == true)
                } else {
                    when (cm.activeNetworkInfo?.type) {
                        ConnectivityManager.TYPE_WIFI -> true
                        ConnectivityManager.TYPE_MOBILE -> true
                        else -> false
                    }
                }
            }
            return result
        }

        fun  getUrlHost(): String {
            return URI(BASE_URL_LIST[PrefsUtils().selectedServer]).host
        }

        suspend fun hasInternetAccess(): Boolean {
            return  try {
                withContext(Dispatchers.IO) {
                    val socket = Socket()
                    // The connect call waits at most 1500 ms. Any exception, including one thrown
                    // by getUrlHost, is caught below and gives false.
                    socket.connect(InetSocketAddress(getUrlHost(), 80), 1500)
                    socket.close()
                }
               return true
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
    }
}
