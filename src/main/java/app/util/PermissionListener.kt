package app.util

/**
 * Receives the outcome of [PermissionRequester.request]: whether every permission was granted,
 * and the granted and denied permission names.
 */
interface PermissionListener {
    /**
     * allGranted is true exactly when deniedList is empty.
     */
    fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>)
}
