package app.viewmodel

import android.nfc.tech.IsoDep
import android.util.Log
import app.core.ReadResult
import app.nfc.BacKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class NfcReadJob(
    private val nfcRepository: NfcViewModel,
    private val isoDep: IsoDep,
    private val resultHandler: BacKey
) {
    /**
     * ReadCallback runs on the IO dispatcher. A null result leaves nfcState untouched; otherwise
     * the state is hidden, progress is set to 100, and any error is recorded.
     */
    suspend fun read() {
        val result: ReadResult? =
            withContext(Dispatchers.IO, ReadCallback(nfcRepository, isoDep, resultHandler))
        nfcRepository.nfcLiveData.processing.value = false
        if (result != null) {
            Log.d("NFCViewModel", "readIdCardNfcData: " + 100)
            nfcRepository.nfcState.hide()
            nfcRepository.nfcState.progress = 100
            if (result.error != null) {
                nfcRepository.nfcState.result = result.error
            }
        }
    }
}
