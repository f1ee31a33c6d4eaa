package app.util

import android.graphics.Bitmap

/** Holds the face image read from the chip (DG2). One shared instance. */
class FaceImageStore {
    var image: Bitmap? = null

    fun setFaceImage(bitmap: Bitmap?) {
        image = bitmap
    }

    class Holder {
        /**
         * Returns the same shared store as getInstance(), not a new one.
         */
        fun getStore(): FaceImageStore = store
    }

    companion object {
        @JvmField
        val store = FaceImageStore()

        @JvmField
        val holder = Holder()

        @JvmStatic
        fun getInstance(): FaceImageStore = store
    }
}
