// Stands in for an NFC document chip (ICAO e-passport / ID card applet with BAC): the card side of
// the APDUs the SDK's own IsoDep sends. It holds DG1 for a given MRZ, DG2 with a given face image
// and any other files given; a file it lacks answers "not found". Keys and crypto from JMRTD 0.8.6.
package stubs.nfc

import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Bundle
import org.jmrtd.Util
import org.jmrtd.lds.iso19794.FaceImageInfo
import org.jmrtd.lds.iso19794.FaceInfo
import org.jmrtd.lds.icao.DG1File
import org.jmrtd.lds.icao.DG2File
import org.jmrtd.lds.icao.MRZInfo
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowIsoDep
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

/**
 * Answers ISO-DEP APDUs as a BAC document chip keyed from the MRZ: GET CHALLENGE stores rndIcc,
 * MUTUAL AUTHENTICATE checks it and sets session keys and the send sequence counter, and only then
 * are secured SELECT and READ BINARY served from the files map, each reply MAC'd over the counter.
 * tag() must run first, since it puts this chip into EmulatedIsoDepShadow.card, which every IsoDep
 * transceive reads.
 */
class BacChipEmulator(mrz: String, faceJpeg: ByteArray, extraFiles: Map<Int, ByteArray> = emptyMap()) {
    private val mrzInfo = MRZInfo(mrz)
    private val files = mutableMapOf(
        0x0101 to DG1File(mrzInfo).encoded,
        0x0102 to DG2File(listOf(FaceInfo(listOf(faceImage(faceJpeg))))).encoded
    ).apply { putAll(extraFiles) }
    private val seed = Util.computeKeySeed(mrzInfo.documentNumber, mrzInfo.dateOfBirth, mrzInfo.dateOfExpiry, "SHA-1", true)
    private val kEnc = Util.deriveKey(seed, Util.ENC_MODE)
    private val kMac = Util.deriveKey(seed, Util.MAC_MODE)
    private var rndIcc = ByteArray(8)
    private var ksEnc: SecretKey? = null
    private var ksMac: SecretKey? = null
    private var ssc = ByteArray(8)
    private var selected: ByteArray? = null

    fun transceive(apdu: ByteArray): ByteArray {
        val ins = apdu[1].toInt() and 0xFF
        if (apdu[0].toInt() and 0x0C == 0x0C) return secure(apdu, ins)
        return when (ins) {
            // Any SELECT with P1 = 4 succeeds whatever AID it names, unlike a real ICAO chip,
            // which accepts only the LDS application's AID.
            0xA4 -> if (apdu[2].toInt() == 4) SW_OK else SW_DENIED
            0x84 -> { rndIcc = ByteArray(8).also { SecureRandom().nextBytes(it) }; rndIcc + SW_OK }
            0x82 -> mutualAuth(apdu.copyOfRange(5, 45))
            else -> SW_DENIED
        }
    }

    private fun mutualAuth(data: ByteArray): ByteArray {
        val eIfd = data.copyOf(32)
        if (!mac(kMac, Util.pad(eIfd, 8)).contentEquals(data.copyOfRange(32, 40))) return byteArrayOf(0x63, 0)
        val s = des(Cipher.DECRYPT_MODE, kEnc, eIfd)
        if (!s.copyOfRange(8, 16).contentEquals(rndIcc)) return byteArrayOf(0x63, 0)
        val rndIfd = s.copyOf(8)
        val kIcc = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val eIcc = des(Cipher.ENCRYPT_MODE, kEnc, rndIcc + rndIfd + kIcc)
        val sessionSeed = ByteArray(16) { (s[16 + it].toInt() xor kIcc[it].toInt()).toByte() }
        ksEnc = Util.deriveKey(sessionSeed, Util.ENC_MODE)
        ksMac = Util.deriveKey(sessionSeed, Util.MAC_MODE)
        ssc = rndIcc.copyOfRange(4, 8) + rndIfd.copyOfRange(4, 8)
        return eIcc + mac(kMac, Util.pad(eIcc, 8)) + SW_OK
    }

    private fun secure(apdu: ByteArray, ins: Int): ByteArray {
        if (ksEnc == null) return SW_DENIED
        val body = apdu.copyOfRange(5, 5 + (apdu[4].toInt() and 0xFF))
        increment()
        val macAt = body.size - 10
        val header = byteArrayOf(apdu[0], apdu[1], apdu[2], apdu[3])
        if (!mac(ksMac!!, Util.pad(ssc + Util.pad(header, 8) + body.copyOf(macAt), 8)).contentEquals(body.copyOfRange(macAt + 2, body.size)))
            return SW_DENIED
        var data: ByteArray? = null
        val sw = when (ins) {
            0xA4 -> {
                val len = body[1].toInt() and 0xFF
                val fid = Util.unpad(des(Cipher.DECRYPT_MODE, ksEnc!!, body.copyOfRange(3, 2 + len)))
                selected = files[((fid[0].toInt() and 0xFF) shl 8) or (fid[1].toInt() and 0xFF)]
                if (selected == null) SW_NOT_FOUND else SW_OK
            }
            0xB0 -> {
                val file = selected
                // Bit 8 of P1 is dropped into a 15-bit offset, unlike ISO 7816-4, where it marks a
                // short EF identifier read with P2 as offset.
                val offset = ((apdu[2].toInt() and 0x7F) shl 8) or (apdu[3].toInt() and 0xFF)
                val le = (body[macAt - 1].toInt() and 0xFF).let { if (it == 0) 256 else it }
                if (file == null) SW_DENIED else {
                    val part = file.copyOfRange(offset, minOf(file.size, offset + le))
                    val enc = byteArrayOf(1) + des(Cipher.ENCRYPT_MODE, ksEnc!!, Util.pad(part, 8))
                    data = byteArrayOf(0x87.toByte()) + berLength(enc.size) + enc
                    SW_OK
                }
            }
            else -> SW_DENIED
        }
        increment()
        val do99 = byteArrayOf(0x99.toByte(), 2) + sw
        val macked = (data ?: ByteArray(0)) + do99
        return macked + byteArrayOf(0x8E.toByte(), 8) + mac(ksMac!!, Util.pad(ssc + macked, 8)) + sw
    }

    private fun increment() {
        for (i in 7 downTo 0) { ssc[i] = (ssc[i] + 1).toByte(); if (ssc[i].toInt() != 0) break }
    }

    private fun berLength(n: Int) = when {
        n < 0x80 -> byteArrayOf(n.toByte())
        n < 0x100 -> byteArrayOf(0x81.toByte(), n.toByte())
        else -> byteArrayOf(0x82.toByte(), (n shr 8).toByte(), n.toByte())
    }

    private fun des(mode: Int, key: SecretKey, data: ByteArray): ByteArray =
        Cipher.getInstance("DESede/CBC/NoPadding").apply { init(mode, key, IvParameterSpec(ByteArray(8))) }.doFinal(data)

    private fun mac(key: SecretKey, data: ByteArray): ByteArray =
        Mac.getInstance("ISO9797Alg3Mac", Util.getBouncyCastleProvider()).apply { init(key) }.doFinal(data)

    private fun faceImage(jpeg: ByteArray) = FaceImageInfo(
        net.sf.scuba.data.Gender.UNSPECIFIED, FaceImageInfo.EyeColor.UNSPECIFIED, 0, 0, 0,
        intArrayOf(0, 0, 0), intArrayOf(0, 0, 0), FaceImageInfo.FACE_IMAGE_TYPE_BASIC,
        FaceImageInfo.IMAGE_COLOR_SPACE_RGB24, 0, 0, 0, emptyArray(), 100, 100,
        jpeg.inputStream(), jpeg.size, FaceImageInfo.IMAGE_DATA_TYPE_JPEG
    )

    /** A discovered tag of ISO-DEP technology, answered by this chip through [EmulatedIsoDepShadow]. */
    fun tag(): Tag {
        EmulatedIsoDepShadow.card = this
        val create = Tag::class.java.getMethod("createMockTag", ByteArray::class.java, IntArray::class.java,
            Array<Bundle>::class.java, Long::class.javaPrimitiveType)
        return create.invoke(null, byteArrayOf(1, 2, 3, 4), intArrayOf(3), arrayOf(Bundle()), 0L) as Tag
    }

    companion object {
        private val SW_OK = byteArrayOf(0x90.toByte(), 0)
        private val SW_DENIED = byteArrayOf(0x69, 0x82.toByte())
        private val SW_NOT_FOUND = byteArrayOf(0x6A, 0x82.toByte())
    }
}

/** Robolectric's IsoDep with the emulated chip behind transceive. */
@Implements(IsoDep::class)
class EmulatedIsoDepShadow : ShadowIsoDep() {
    companion object {
        @JvmStatic
        var card: BacChipEmulator? = null
    }

    @Implementation
    public override fun transceive(data: ByteArray): ByteArray = card!!.transceive(data)
}
