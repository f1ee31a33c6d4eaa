/*
 * Construction selects the applet and runs BAC at once, so a reader exists only after access
 * control succeeded; a doBAC failure leaves the constructor as an exception. Every file getter
 * goes through read, which caches raw bytes per file id, so each present file is fetched once and
 * parsed anew on each call. getVerificationStatus hashes those same cached bytes.
 * chipAuthenticated changes only in performChipAuthentication, so that must run before
 * getFeatureStatus can report CA.
 */
package app.passport

import java.security.MessageDigest
import java.security.PublicKey
import java.security.interfaces.ECPublicKey
import java.security.interfaces.RSAPublicKey
import org.jmrtd.BACKey
import org.jmrtd.PassportService
import org.jmrtd.lds.LDSFileUtil
import org.jmrtd.lds.SODFile
import org.jmrtd.lds.icao.DG11File
import org.jmrtd.lds.icao.DG12File
import org.jmrtd.lds.icao.DG14File
import org.jmrtd.lds.icao.DG15File
import org.jmrtd.lds.icao.DG1File
import org.jmrtd.lds.icao.DG2File
import org.jmrtd.lds.icao.DG3File
import org.jmrtd.lds.icao.DG5File
import org.jmrtd.lds.icao.DG7File
import org.jmrtd.lds.icao.MRZInfo
import org.spongycastle.jce.provider.BouncyCastleProvider

/**
 * Opens an e-passport with BAC from the MRZ and reads its files through JMRTD. A file the chip
 * lacks (or refuses, like EAC-protected DG3) reads as null. The verification status holds, per
 * data group, the SOD's stored hash and the hash computed from what was read.
 */
class PassportDataReader(
    private val service: PassportService,
    private val trustStore: TrustStore,
    mrzInfo: MRZInfo,
    private val maxBlockSize: Int
) {
    /**
     * getOrPut treats a stored null as absent, so a file that read as null is asked of the chip
     * again on the next call.
     */
    private val files = mutableMapOf<Short, ByteArray?>()
    private var chipAuthenticated = false

    init {
        // The applet is selected before BAC; false tells JMRTD that no PACE preceded it.
        service.sendSelectApplet(false)
        // The key is built from the three MRZ fields; a wrong field makes the chip refuse BAC.
        service.doBAC(BACKey(mrzInfo.documentNumber, mrzInfo.dateOfBirth, mrzInfo.dateOfExpiry))
    }

    /**
     * The file is read whole in blocks of maxBlockSize; an empty file or any exception, such as a
     * missing or access-protected file, gives null.
     */
    private fun read(fid: Short): ByteArray? = files.getOrPut(fid) {
        try {
            service.getInputStream(fid, maxBlockSize).use { it.readBytes() }.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * BAC is reported true without a check because the constructor would have thrown otherwise.
     */
    fun getFeatureStatus(): Map<String, Boolean> =
        mapOf("BAC" to true, "SOD" to (getSodFile() != null), "CA" to chipAuthenticated)

    /**
     * Each data group number listed in the SOD maps to its stored hash and the digest of the bytes
     * read for it, or null when that group could not be read; without a SOD the map is empty.
     */
    fun getVerificationStatus(): Map<Int, HashResult> {
        val sod = getSodFile() ?: return emptyMap()
        val digest = MessageDigest.getInstance(sod.digestAlgorithm)
        // digest() resets the MessageDigest, so one instance serves every group.
        return sod.dataGroupHashes.mapValues { (dg, stored) ->
            HashResult(stored, read(LDSFileUtil.lookupFIDByDataGroupNumber(dg))?.let { digest.digest(it) })
        }
    }

    /**
     * A file that reads but fails to parse throws from the JMRTD file constructor rather than
     * giving null.
     */
    fun getSodFile(): SODFile? = read(PassportService.EF_SOD)?.let { SODFile(it.inputStream()) }
    fun getDG1(): DG1File? = read(PassportService.EF_DG1)?.let { DG1File(it.inputStream()) }
    fun getDG2(): DG2File? = read(PassportService.EF_DG2)?.let { DG2File(it.inputStream()) }
    fun getDG3(): DG3File? = read(PassportService.EF_DG3)?.let { DG3File(it.inputStream()) }
    fun getDG5(): DG5File? = read(PassportService.EF_DG5)?.let { DG5File(it.inputStream()) }
    fun getDG7(): DG7File? = read(PassportService.EF_DG7)?.let { DG7File(it.inputStream()) }
    fun getDG11(): DG11File? = read(PassportService.EF_DG11)?.let { DG11File(it.inputStream()) }
    fun getDG12(): DG12File? = read(PassportService.EF_DG12)?.let { DG12File(it.inputStream()) }
    fun getDG14(): DG14File? = read(PassportService.EF_DG14)?.let { DG14File(it.inputStream()) }
    fun getDG15(): DG15File? = read(PassportService.EF_DG15)?.let { DG15File(it.inputStream()) }

    /** Chip authentication with the DG14 key, when the chip has one. */
    fun performChipAuthentication() {
        // Without DG14 or a key info in it, this returns and chipAuthenticated stays false.
        val info = getDG14()?.chipAuthenticationPublicKeyInfos?.firstOrNull() ?: return
        // ca is null when DG14 lists no ChipAuthenticationInfo; it is passed on as is.
        val ca = getDG14()!!.chipAuthenticationInfos.firstOrNull()
        service.doEACCA(info.keyId, ca?.objectIdentifier, info.objectIdentifier, info.subjectPublicKey)
        // Set only after doEACCA returns; an exception from it propagates and leaves the flag
        // false.
        chipAuthenticated = true
    }

    /**
     * Each DG15 getter returns the key only when it is of its algorithm, else null.
     */
    fun getRsaPublicKey(): PublicKey? = getDG15()?.publicKey as? RSAPublicKey
    fun getEcdsaPublicKey(): PublicKey? = getDG15()?.publicKey as? ECPublicKey

    companion object {
        val provider = BouncyCastleProvider()
    }
}
