package rentabex.verify.sdk.utils

import android.graphics.Bitmap

/** Checks a document crop for glare (blown-out highlights) and for too little light. */
object GlareDetector {
    /** Pixels this bright in every channel are taken as a reflection. */
    private const val GLARE_LEVEL = 250
    /** A crop with more than this share of such pixels has glare. */
    private const val GLARE_SHARE = 0.05
    /** Below this mean luma (0..255) the crop is too dark to read. */
    private const val DARK_LEVEL = 40

    /**
     * Alpha is ignored. A 100 x 100 crop has glare when more than 500 of its pixels reach 250 in
     * red, green and blue.
     */
    fun isGlareDetected(bitmap: Bitmap): Boolean =
        pixels(bitmap).count { c -> (c shr 16 and 0xff) >= GLARE_LEVEL && (c shr 8 and 0xff) >= GLARE_LEVEL && (c and 0xff) >= GLARE_LEVEL } >
                bitmap.width * bitmap.height * GLARE_SHARE

    /**
     * Integer luma with Rec. 601 weights per mille: a pixel of (100, 50, 20) gives 61530 / 1000 =
     * 61.
     */
    fun isLowLight(bitmap: Bitmap): Boolean =
        pixels(bitmap).map { c -> (299 * (c shr 16 and 0xff) + 587 * (c shr 8 and 0xff) + 114 * (c and 0xff)) / 1000 }
            .average() < DARK_LEVEL

    private fun pixels(bitmap: Bitmap): IntArray =
        IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
}
