/*
 * Runs the NFC read through ReadCallback on the IO dispatcher, then updates the NFC state back in
 * the caller's context. The processing flag is cleared whatever the result is. Progress is set to
 * 100 and the state is hidden only for a non-null result, which also records any error.
 */
package app.viewmodel

import android.nfc.tech.IsoDep
import android.util.Log
import app.core.ReadResult
import app.nfc.BacKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class NfcReadJob(
    private val viewModel: NfcViewModel,
    private val isoDep: IsoDep,
    private val bacKey: BacKey
) {
    suspend fun read() {
        val result: ReadResult? =
            withContext(Dispatchers.IO, ReadCallback(viewModel, isoDep, bacKey))
        // This is a setValue on LiveData after withContext returns, so read() must be called from
        // a main-thread coroutine.
        viewModel.nfcLiveData.processing.value = false
        if (result != null) {
            Log.d("NFCViewModel", "readIdCardNfcData: " + 100)
            viewModel.nfcState.hide()
            viewModel.nfcState.progress = 100
            if (result.error != null) {
                viewModel.nfcState.result = result.error
            }
        }
    }
}
