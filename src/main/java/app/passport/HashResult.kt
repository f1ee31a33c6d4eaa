/*
 * Pairs a stored hash with an optional computed hash and gives the pair equality, hashing and text
 * based on array contents, because a ByteArray on its own compares by identity.
 */
package app.passport

import java.io.Serializable
import java.util.Arrays

import net.sf.scuba.util.Hex

/**
 * The collection of the result of comparing a stored and a computed
 * hash.
 */
data class HashResult(
    val storedHash: ByteArray,
    val computedHash: ByteArray?
) : Serializable {
    
    override fun toString(): String {
        // Starts with whether the two arrays hold the same bytes, so a null computed hash never
        // matches the non-null stored one.
        return "HashResult [" + Arrays.equals(storedHash, computedHash) + ", stored: " + Hex.bytesToHexString(storedHash) + ", computed: " + Hex.bytesToHexString(computedHash)
    }

    override fun hashCode(): Int {
        return Arrays.hashCode(storedHash) * 3 + 11 + Arrays.hashCode(computedHash) * 5
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other === this) {
            return true
        }
        // This is an exact class test, so an instance of any subclass never equals a HashResult.
        if (other.javaClass != HashResult::class.java) {
            return false
        }
        val that = other as HashResult

        return Arrays.equals(that.computedHash, this.computedHash) &&
                Arrays.equals(that.storedHash, this.storedHash)
    }
}
