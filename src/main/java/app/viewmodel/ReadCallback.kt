package app.viewmodel

import android.nfc.tech.IsoDep
import app.core.ReadResult
import app.nfc.BacKey
import kotlinx.coroutines.CoroutineScope

/** The block NfcReadJob runs on the IO dispatcher: an ID card chip read with the BAC key. */
internal class ReadCallback(
    private val viewModel: NfcViewModel,
    private val isoDep: IsoDep,
    private val bacKey: BacKey
) : suspend (CoroutineScope) -> ReadResult? {
    /**
     * The scope is unused. The result is whatever readPassport returns, null included.
     */
    override suspend fun invoke(scope: CoroutineScope): ReadResult? =
        viewModel.passportReader.readPassport(isoDep, bacKey)
}
