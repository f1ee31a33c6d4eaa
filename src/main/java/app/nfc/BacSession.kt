package app.nfc

import net.sf.scuba.smartcards.CardService
import net.sf.scuba.smartcards.CardServiceException
import net.sf.scuba.smartcards.ISO7816
import org.jmrtd.PassportService

/**
 * A BAC-protected session with an ID card's chip over an opened CardService; JMRTD's
 * PassportService does the APDUs, key derivation and secure messaging.
 */
class BacSession(cardService: CardService) {
    /**
     * The last two flags turn file selection by SFI off and turn the MAC check of secure-messaging
     * responses on.
     */
    private val service = PassportService(
        cardService, PassportService.NORMAL_MAX_TRANCEIVE_LENGTH,
        PassportService.DEFAULT_MAX_BLOCKSIZE, false, true
    )

    fun open() = service.open()

    fun selectApplet() = service.sendSelectApplet(false)

    fun performBac(bacKey: BacKey) {
        service.doBAC(bacKey)
    }

    /** The raw bytes of EF.DG[number]; null when the chip has no such file. */
    fun readDataGroup(number: Int): ByteArray? {
        return try {
            // EF.DG file ids are 0x0100 plus the group number, so DG11 is 0x010B.
            service.getInputStream((0x0100 + number).toShort(), PassportService.DEFAULT_MAX_BLOCKSIZE)
                .use { it.readBytes() }
        } catch (e: CardServiceException) {
            // Only a missing file maps to null; every other card error propagates.
            if (e.sw == ISO7816.SW_FILE_NOT_FOUND.toInt()) null else throw e
        }
    }
}
