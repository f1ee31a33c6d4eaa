/*
 * Reads an ICAO passport chip over NFC. readPassport opens a card service on the IsoDep tag and
 * sets up a BAC session with the given key. It then reads data groups 1, 2, 4, 6, 10, 11 and 13 in
 * that fixed order, posting rising progress to the view model before each read. Each group read is
 * stored in the shared ScanSession.appConfig, and the DG2 face image is also decoded into a bitmap
 * and given to FaceImageStore. dataSink is not written here; PassportDataHandler fills it later,
 * reaching it and nfcLiveData through this reader.
 */
package app.core

import android.content.Context
import android.graphics.BitmapFactory
import android.nfc.tech.IsoDep
import android.util.Base64
import app.nfc.BacKey
import app.nfc.BacSession
import app.nfc.ImageBytesEncoder
import app.passport.PassportChipData
import app.passport.ScanSession
import app.util.FaceImageStore
import app.viewmodel.VerificationViewModel
import io.reactivex.disposables.CompositeDisposable
import rentabex.verify.sdkNew.R
import net.sf.scuba.smartcards.CardService

class NfcPassportReader(
    internal val nfcLiveData: VerificationViewModel,
    private val context: Context
) {
    /**
     * Result holder shared with PassportDataHandler, which assigns its fields and registers it
     * with ListenerRegistry.
     */
    internal val dataSink = PassportChipData()
    private var disposables = CompositeDisposable()

    /**
     * Returns a ReadResult when BAC and the reads of DG1, DG2, DG4 and DG6 finish without
     * throwing, even if some of them returned null. Any exception in those steps skips all later
     * reads, is posted as an error message, and makes the result null.
     */
    fun readPassport(isoDep: IsoDep, bacKey: BacKey): ReadResult? {
        return try {
            val cardService = CardService.getInstance(isoDep)
            cardService.open()

            // BAC Session
            val bacSession = BacSession(cardService)
            // The ICAO BAC flow needs the applet to be selected and the access keys to be
            // established before any data group can be read, so these three calls must stay in
            // this order ahead of the reads.
            bacSession.open()
            bacSession.selectApplet()
            bacSession.performBac(bacKey)

            // Read DG1
            nfcLiveData.setProgress(5)
            val dg1 = bacSession.readDataGroup(1)
            // A null DG1 only posts an error. Reading goes on, and the null is still written to
            // appConfig.
            if (dg1 == null) {
                nfcLiveData.setErrorMessage(context.resources.getString(R.string.error_dg1_is_null))
            }
            ScanSession.appConfig.dataGroup1 = dg1

            // Read DG2
            nfcLiveData.setProgress(20)
            val dg2 = bacSession.readDataGroup(2)
            if (dg2 == null) {
                nfcLiveData.setErrorMessage(context.resources.getString(R.string.error_dg2_is_null))
            } else {
                ScanSession.appConfig.dataGroup2 = dg2

                // Decode the face image into a Bitmap
                val encodedImage = ImageBytesEncoder(ScanSession.appConfig.dataGroup2).encode()
                // The encoder's output is Base64 text (flag 0 is DEFAULT). It is decoded back to
                // raw image bytes so BitmapFactory can build the bitmap stored for the face.
                val bytesArray = Base64.decode(encodedImage, 0)
                BitmapFactory.decodeByteArray(bytesArray, 0, bytesArray.size)
                FaceImageStore.getInstance().setFaceImage(BitmapFactory.decodeByteArray(bytesArray, 0, bytesArray.size))
            }

            // Read DG4
            nfcLiveData.setProgress(35)
            val dg4 = bacSession.readDataGroup(4)
            if (dg4 == null) {
                nfcLiveData.setErrorMessage(context.resources.getString(R.string.error_dg4_is_null))
            }
            ScanSession.appConfig.dataGroup4 = dg4

            // Read DG6
            nfcLiveData.setProgress(50)
            val dg6 = bacSession.readDataGroup(6)
            if (dg6 == null) {
                nfcLiveData.setErrorMessage(context.resources.getString(R.string.error_dg6_is_null))
            }
            ScanSession.appConfig.dataGroup6 = dg6

            // Read DG10
            nfcLiveData.setProgress(65)
            // DG10, DG11 and DG13 each get their own try. An exception here is only printed and
            // reading moves on to the next group, whereas a failure in DG1 through DG6 aborts the
            // whole read.
            try {
                val dg10 = bacSession.readDataGroup(10)
                if (dg10 == null) {
                    nfcLiveData.setErrorMessage(context.resources.getString(R.string.error_dg10_is_null))
                }
                ScanSession.appConfig.dataGroup10 = dg10
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // Read DG11
            nfcLiveData.setProgress(75)
            try {
                val dg11 = bacSession.readDataGroup(11)
                if (dg11 == null) {
                    nfcLiveData.setErrorMessage(context.resources.getString(R.string.error_dg11_is_null))
                }
                ScanSession.appConfig.dataGroup11 = dg11
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // Read DG13
            nfcLiveData.setProgress(85)
            try {
                val dg13 = bacSession.readDataGroup(13)
                if (dg13 == null) {
                    nfcLiveData.setErrorMessage(context.resources.getString(R.string.error_dg13_is_null))
                }
                ScanSession.appConfig.dataGroup13 = dg13
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            ReadResult()
        } catch (ex: Exception) {
            ex.printStackTrace()
            nfcLiveData.setErrorMessage("An error occurred: ${ex.message}")
            null
        }
    }
}
