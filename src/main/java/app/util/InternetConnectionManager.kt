/*
 * Tracks internet connectivity for activities through one shared instance and shows a
 * bottom-anchored no-internet dialog. The first registration requests a network with internet
 * capability over Wi-Fi or cellular, and a counter unregisters the callback only when the last
 * registration is undone. ConnectivityCallback updates isConnected: on gain it notifies the
 * listener and dismisses the dialog, and on loss it calls showDialogOnUiThread to build the
 * dialog. Register and unregister calls must be paired per activity, or the count drifts and the
 * callback is never released.
 */
package app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import app.passport.FinishCallback
import n0.NoInternetDialogBinding
import rentabex.verify.sdkNew.R

class InternetConnectionManager {
    /**
     * This counts outstanding registrations. The network request is made on the 0→1 step and the
     * callback is unregistered on the 1→0 step.
     */
    var registerCount = 0
    /**
     * Only the callback writes this. Dialog creation and the retry button read it to decide
     * whether to show or dismiss.
     */
    var isConnected = false
    /**
     * Each registration overwrites this, so only the most recently registered activity gets
     * availability callbacks.
     */
    var listener: FinishCallback? = null
    val networkCallback = ConnectivityCallback(this)
    var connectivityManager: ConnectivityManager? = null
    var dialogHelper: DensityHelper? = null
    var noInternetDialog : Dialog? = null

    @SuppressLint("MissingPermission")
    fun registerConnectivityManager(activity : Activity, onInternetAvailabilityListener: FinishCallback) : Boolean {
        Log.d("ErrorUtility", "registerConnectivityManager: ${activity.localClassName}")
        this.listener = onInternetAvailabilityListener
        // Later registrations reuse the manager and request obtained by the first one.
        if (registerCount==0) {
            connectivityManager =
                activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val builder = NetworkRequest.Builder()
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            val request = builder.build()
            connectivityManager?.requestNetwork(request, networkCallback)

        }
        registerCount++
        val info = connectivityManager?.activeNetworkInfo
        // The returned state comes from the system's active network info at call time. It does not
        // update isConnected, which only the callback sets.
        return info!=null && info.isConnectedOrConnecting && info.isAvailable
    }

    fun unregisterConnectivityManager(activity : Activity){
        registerCount--
        // A destroyed activity is kept neither as the listener nor through its dialog.
        if (activity.isDestroyed) {
            if (listener === activity) listener = null
            if (noInternetDialog?.ownerActivity === activity) noInternetDialog = null
        }
        if (registerCount==0) {
            Log.d("ErrorUtility", "unregisterConnectivityManager: ${activity.localClassName}")
            // The service is fetched again from the given activity rather than from the stored
            // field.
            val connectivityManager =
                activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.unregisterNetworkCallback(networkCallback)
        }
    }

    /**
     * The loss callback may run off the main thread, so dialog work is posted to the activity's UI
     * thread.
     */
    fun showDialogOnUiThread(activity: FragmentActivity, isActive: Boolean) {
        activity.runOnUiThread {
            createNoInternetDialog(isActive, activity)
        }
    }



    @SuppressLint("InflateParams")
    private fun createNoInternetDialog(isActive: Boolean, activity: FragmentActivity) {
        // When the activity is inactive, or the connection came back before this ran, nothing is
        // created and noInternetDialog keeps its previous value.
        if (isActive && !isConnected) {
            // The density helper is rebuilt from the current activity each time a dialog is made.
            dialogHelper = DensityHelper(activity)
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

            val layoutInflater = dialog.layoutInflater

            val binding = NoInternetDialogBinding.inflate(layoutInflater, null, false)
            val root = binding.root
            val btnRetry = binding.btnRetry
            val imgScanFailure = binding.imgScanFailure
            val rootLayout = binding.rootLayout
            val txtBtnRetry = binding.txtBtnRetry
            val txtScanCompleted = binding.txtScanCompleted
            dialog.setContentView(root)
            imgScanFailure.setAnimation(R.raw.failure)
            btnRetry.visibility = View.VISIBLE
            val density = dialogHelper!!


            //padding
            val padding = density.dpToPx(16)
            rootLayout.setPadding(padding, padding, padding, padding)

            //img scan failure
            imgScanFailure.layoutParams = imgScanFailure.layoutParams.apply {
                width = density.widthPx(56)
                height = density.heightPx(56)
            }
            (imgScanFailure.layoutParams as LinearLayout.LayoutParams).setMargins(0, density.dpToPx(8), 0, 0)

            txtScanCompleted.setTextSize(TypedValue.COMPLEX_UNIT_PX, density.spToPx(18))
            (txtScanCompleted.layoutParams as LinearLayout.LayoutParams).setMargins(0, density.dpToPx(24), 0, density.dpToPx(24))
            txtBtnRetry.setPadding(0, density.dpToPx(12), 0,density.dpToPx(12))
            txtBtnRetry.setTextSize(TypedValue.COMPLEX_UNIT_PX, density.spToPx(16))
            btnRetry.radius = density.radiusPx(8)



            // Retry only closes the dialog once the callback has marked the connection up;
            // otherwise the tap does nothing.
            btnRetry.setOnClickListener {
                if (isConnected) {
                    dialog.dismiss()
                }
            }

            dialog.show()
            // Being non-cancelable, the dialog cannot be closed by back or an outside tap. It
            // closes only through retry or the callback's dismiss on reconnection.
            dialog.setCancelable(false)

            // The window's size, transparent background, animation and bottom gravity are set
            // after show().
            dialog.window?.apply {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                attributes.windowAnimations = R.style.DialogAnimation
                setGravity(Gravity.BOTTOM)
            }

            // The dialog is stored so onAvailable can dismiss it and unregisterConnectivityManager
            // can drop it with its activity.
            noInternetDialog = dialog
        }
    }


    /**
     * ConnectivityCallback reaches this same instance to show the dialog, so activities must
     * register through it.
     */
    companion object {
        // Shared instance
        val instance = InternetConnectionManager()
    }
}
