/*
 * Clears the posted result and the submitting flag. resultLiveData is set with setValue, so
 * reset() must run on the main thread.
 */
package app.viewmodel

internal class ResetArtifactsCoroutine(
    private val viewModel: ScanDocumentViewModel
) {
    suspend fun reset() {
        viewModel.resultLiveData.value = null
        viewModel.isSubmitting = false
    }
}
