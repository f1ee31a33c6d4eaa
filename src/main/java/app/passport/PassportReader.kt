/*
 * Reads an ICAO travel document chip over NFC and turns its data groups into a Passport model.
 * startReading runs readPassport on an IO thread and hands the PassportResult to handlers on the
 * main thread. readPassport opens a PassportService on the tag and lets PassportDataReader fetch
 * the groups. It copies MRZ, image, person and document details into the model while publishing
 * rising progress percentages, then runs chip authentication and keeps the public keys. Failures
 * are carried in the result rather than thrown, and the service is closed in finally whenever it
 * was created.
 */
package app.passport

import android.content.Context
import android.graphics.BitmapFactory
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.util.Log
import androidx.annotation.CheckResult
import app.core.PassportDataHandler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.security.Security
import rentabex.verify.sdk.model.AdditionalDocumentDetails
import rentabex.verify.sdk.model.AdditionalPersonDetails
import rentabex.verify.sdk.model.Passport
import rentabex.verify.sdk.model.PersonDetails
import net.sf.scuba.smartcards.CardService
import org.jmrtd.PassportService
import org.jmrtd.lds.icao.MRZInfo
import org.spongycastle.jce.provider.BouncyCastleProvider

object PassportReader {

    /**
     * Runs once, on first use of the object, and inserts the Bouncy Castle provider at position 1
     * so it is preferred over the platform's providers.
     */
    init {
        Security.insertProviderAt(BouncyCastleProvider(), 1)
    }

    /**
     * Performs blocking chip I/O. When started through startReading it runs on an IO thread, so
     * publishProgress calls arrive on that thread.
     */
    fun readPassport(passportCallback: ReadCallback, mrzInfo: MRZInfo, tag: Tag,
                     mrtdTrustStore: TrustStore,context: Context
    ): PassportResult {
        // data stays null if anything fails before the model is created. After that point, a
        // failure leaves a partly filled model, which is returned together with the exception.
        var data: Passport? =null
        var exception: Exception? =null
        var service: PassportService? = null
        try {
            passportCallback.publishProgress(5)
            Log.d("s", "handleTag: $mrzInfo")
            val isoDep: IsoDep = IsoDep.get(tag)
            // IsoDep timeouts are in milliseconds, so each exchange with the chip may wait up to
            // 10 seconds.
            isoDep.timeout = 10000
            val cardService = CardService.getInstance(isoDep)
            val provider = PassportDataReader.provider
            service = PassportService(cardService, ConstantsAccessor.getMaxTransceiveLengthForPace(), ConstantsAccessor.getMaxTransceiveLengthForSecureMessaging(), ConstantsAccessor.getMaxBlockSize(), false, true)
            // The service is opened before it is handed to PassportDataReader. An exception here
            // lands in the outer catch with data still null.
            service.open()
            val dataProcessor = PassportDataReader(service, mrtdTrustStore, mrzInfo,
                ConstantsAccessor.getMaxBlockSize())
            data= Passport()
            data.let {
                it.featureStatus = dataProcessor.getFeatureStatus()
                it.verificationStatus = dataProcessor.getVerificationStatus()
                passportCallback.publishProgress(15)
                it.sodFile = dataProcessor.getSodFile()
                if (dataProcessor.getDG1()!=null){
                    val dg1 = dataProcessor.getDG1()!!
                        // This shadows the mrzInfo parameter: the person details come from the MRZ
                        // stored in DG1 on the chip, not from the mrzInfo argument.
                        val mrzInfo = dg1.mrzInfo

                    val mrzInfo1 = mrzInfo
                    val personDetails1=  PersonDetails()
                    personDetails1.dateOfBirth= mrzInfo1.dateOfBirth
                    personDetails1.dateOfExpiry= mrzInfo1.dateOfExpiry
                    personDetails1.documentCode=mrzInfo1.documentCode
                    personDetails1.documentNumber=mrzInfo1.documentNumber
                    personDetails1.optionalData1=mrzInfo1.optionalData1
                    personDetails1.optionalData2=mrzInfo1.optionalData2
                    personDetails1.issuingState=mrzInfo1.issuingState
                    personDetails1.primaryIdentifier= mrzInfo1.primaryIdentifier
                    personDetails1.secondaryIdentifier=mrzInfo1.secondaryIdentifier
                    personDetails1.nationality=mrzInfo1.nationality


                    personDetails1.gender=mrzInfo1.gender
                    it.personDetails=personDetails1
                }
                passportCallback.publishProgress(20)
                if (dataProcessor.getDG2()!=null){
                    try {
                        // Each image group is decoded in its own try. A bad image is only printed
                        // and leaves its field unset, and the read carries on.
                        it.face= DataGroupImageDecoder.toBitmap(context, dataProcessor.getDG2()!!);
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                Log.d("s", "handleTag:dg15 ${dataProcessor.getDG15()}   ${dataProcessor.getVerificationStatus()}")
                if (dataProcessor.getDG5()!=null){
                    try {
                        it.portrait= DataGroupImageDecoder.toBitmap(context, dataProcessor.getDG5()!!);
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                passportCallback.publishProgress(40)

                // The optional groups DG11 and DG12 are copied only when the reader returns them;
                // otherwise the matching Passport field stays unset.
                dataProcessor.getDG11()?.let { dg11 ->
                    val details = AdditionalPersonDetails()
                    details.custodyInformation=dg11.custodyInformation
                    details.fullDateOfBirth=dg11.fullDateOfBirth
                    details.nameOfHolder=dg11.nameOfHolder
                    details.otherNames=dg11.otherNames
                    details.otherNames=dg11.otherNames
                    details.otherValidTDNumbers=dg11.otherValidTDNumbers
                    details.permanentAddress=dg11.permanentAddress
                    details.personalNumber=dg11.personalNumber
                    details.personalSummary=dg11.personalSummary
                    details.placeOfBirth=dg11.placeOfBirth
                    details.profession=dg11.profession
                    details.proofOfCitizenship=dg11.proofOfCitizenship
                    details.tag=dg11.tag
                    details.tagPresenceList=dg11.tagPresenceList
                    details.telephone=dg11.telephone
                    details.title=dg11.title
                    it.additionalPersonDetails=details
                }
                passportCallback.publishProgress(60)
                if (dataProcessor.getDG3()!=null){
                    try {
                        it.fingerprints= DataGroupImageDecoder.toBitmap(context, dataProcessor.getDG3()!!);
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                passportCallback.publishProgress(70)
                Log.d("s", "handleTag: dg7${ dataProcessor.getDG7()}")
                if (dataProcessor.getDG7()!=null){
                    try {

                        Log.d("s", "handleTag: dg7${ dataProcessor.getDG7()!!.images}")
                        val list = dataProcessor.getDG7()!!.images
                        if (!list.isEmpty()) {
                            Log.d("TAG", "doInBackground:dg7 "+ list.iterator().next())
                        }
                        val signature = DataGroupImageDecoder.toBitmap(context, dataProcessor.getDG7()!!)
                        it.signature= signature
                        Log.d("s", "handleTag: dg7$signature")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.d("s", "handleTag: dg7${e.message}")
                    }
                }
                passportCallback.publishProgress(85)
                dataProcessor.getDG12()?.let { dg12 ->
                    val details = AdditionalDocumentDetails()
                    details.dateAndTimeOfPersonalization=dg12.dateAndTimeOfPersonalization
                    details.dateOfIssue=dg12.dateOfIssue
                    details.endorsementsAndObservations=dg12.endorsementsAndObservations
                    try {
                        // A missing front image throws into the empty catch and leaves
                        // imageOfFront unset. Bytes that cannot be decoded give null. Either way
                        // the rest of DG12 is still copied.
                        details.imageOfFront= dg12.imageOfFront.let { front -> BitmapFactory.decodeByteArray(front, 0, front.size) }
                    } catch (e: Exception) {}
                    try {
                        details.imageOfRear= dg12.imageOfRear.let { rear -> BitmapFactory.decodeByteArray(rear, 0, rear.size) }
                    } catch (e: Exception) {}
                    details.issuingAuthority=dg12.issuingAuthority
                    details.namesOfOtherPersons=dg12.namesOfOtherPersons
                    details.personalizationSystemSerialNumber=dg12.personalizationSystemSerialNumber
                    details.taxOrExitRequirements=dg12.taxOrExitRequirements
                    it.additionalDocumentDetails=details
                    Log.d("s", "handleTag:detail ${dg12.personalizationSystemSerialNumber}    ${dg12.dateAndTimeOfPersonalization}")

                }

                // Chip authentication runs after all groups are read. If it throws, 100 is never
                // published and the keys and DG14 below are never set.
                dataProcessor.performChipAuthentication()
                passportCallback.publishProgress(100)
                it.rsaPublicKey=dataProcessor.getRsaPublicKey()
                it.ecdsaPublicKey=dataProcessor.getEcdsaPublicKey()
                it.dg14File=dataProcessor.getDG14()
            }

        } catch (e: Exception) {
            // Any failure outside the per-image tries ends the read here. The result then carries
            // this exception along with whatever data was already set.
            exception=e
        }
        finally {
            try {
                // A failure to close is only printed, so it cannot replace the read's own result
                // or exception.
                service?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return PassportResult(data, exception)
    }

    @CheckResult
    fun startReading(passportCallback: PassportDataHandler, mrzInfo: MRZInfo, tag: Tag,
                     mrtdTrustStore: TrustStore,context: Context
    ): Disposable {
        // fromCallable defers the read until subscription, and subscribeOn runs it on the IO
        // scheduler. observeOn delivers the PassportResult on the main thread, and doOnSubscribe
        // notifies the start handler when the subscription begins. The same passportCallback
        // object gets the start, progress and result calls.
        return Single.fromCallable {
            readPassport(passportCallback,mrzInfo, tag, mrtdTrustStore,context)}
            .doOnSubscribe(StartCallbackHandler(passportCallback))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResultCallbackHandler(passportCallback))
    }

}
