package app.viewmodel

import android.graphics.Bitmap
import app.passport.ArtifactType

class BacksideUploadJob(
    private val owner: CaptureContext,
    private val bitmap: Bitmap?,
) {
    /**
     * Does nothing for a null bitmap, avoiding the throw inside uploadArtifact.
     */
    fun process() {
        if (bitmap != null) {
            owner.uploadArtifact(bitmap, ArtifactType.BACKSIDE_IMAGE)
        }
    }
}
