package app.util

import android.net.ConnectivityManager
import android.net.Network
import android.util.Log
import rentabex.verify.sdk.ui.BaseActivity

class ConnectivityCallback(val owner: InternetConnectionManager) : ConnectivityManager.NetworkCallback() {
    /** The network last reported available; the loss of an earlier one leaves the connection up. */
    private var current: Network? = null

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        current = network
        // The isConnected guard makes this act once per offline-to-online transition, not on every
        // network that appears.
        if (!owner.isConnected){
            Log.d("ErrorUtility", "onAvailable: connection available")
            owner.isConnected = true
            owner.listener?.onFinished()
            owner.noInternetDialog?.dismiss()
        }
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        // Only the first loss of the current network while connected marks the activity
        // unavailable and triggers the dialog.
        if (owner.isConnected && network == current) {
            owner.isConnected = false
            Log.d("ErrorUtility", "onLost: connection lost")
            // The dialog is only shown while the activity is still alive
            (owner.listener as BaseActivity?)?.apply{
                available = false
                // The dialog is requested only when the activity is neither finishing nor
                // destroyed.
                InternetConnectionManager.instance.showDialogOnUiThread(this, !isFinishing && !isDestroyed)
            }

        }
    }
}
