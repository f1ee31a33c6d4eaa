/*
 * Runs as a coroutine body that uploads a captured back-side bitmap through its owner as a
 * BACKSIDE_IMAGE artifact, and does nothing when no bitmap was given.
 */
package app.viewmodel

import android.graphics.Bitmap
import app.passport.ArtifactType
import kotlinx.coroutines.CoroutineScope

class BacksideUploadJob(
    private val owner: CaptureContext,
    private val bitmap: Bitmap?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = process()

    fun process() {
        if (bitmap != null) {
            owner.uploadArtifact(bitmap, ArtifactType.BACKSIDE_IMAGE)
        }
    }
}
