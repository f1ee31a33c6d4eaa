/*
 * Wraps the ApiService calls that upload files, verify documents and fetch scan results, and runs
 * each on the injected I/O dispatcher so callers can invoke them from the main thread. Each direct
 * call adds the "Bearer " prefix to the SDK token, passes the app key, and hands the Retrofit
 * Response to a mapper. A mapper returns SuccessResult only for HTTP 200 with a non-null body;
 * every other outcome becomes an ErrorResult that carries a server message or a string from the
 * context.
 */
package app.core

import android.content.Context
import app.network.ApiService
import app.passport.ErrorResult
import app.passport.SuccessResult
import app.passport.UiState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.ScanData
import rentabex.verify.sdk.model.UploadFileResponse
import rentabex.verify.sdk.model.VerificationResponse
import rentabex.verify.sdkNew.R
import okhttp3.MultipartBody
import retrofit2.Response

class VerificationRepository(
    internal val apiService: ApiService,
    internal val context: Context,
    private val ioDispatcher: CoroutineDispatcher,
) {
    suspend fun uploadFile(
        sdkToken: String,
        appKey: String,
        file: MultipartBody.Part,
    ): UiState = withContext(ioDispatcher) {
        // Exceptions from the service call are caught and turned into an ErrorResult, using the
        // exception's message or, if it has none, the generic connection-failure string.
        try {
            mapUploadResponse(
                apiService.uploadFile(
                    token = "Bearer $sdkToken",
                    appKey = appKey,
                    file = file,
                )
            )
        } catch (e: Exception) {
            ErrorResult(e.message ?: context.getString(R.string.error_cant_connect_server))
        }
    }

    /** Uploads one artifact under the app key; the type only names it for the caller. */
    suspend fun uploadArtifact(
        sdkToken: String,
        appKey: String,
        file: MultipartBody.Part,
        artifactType: String,
    ): UiState = withContext(ioDispatcher) {
        // Delegates to UploadImageLambda with this repository and returns whatever it produces,
        // cast to UiState.
        UploadImageLambda(this@VerificationRepository, sdkToken, appKey, file)() as UiState
    }

    suspend fun verifyDocument(
        sdkToken: String,
        appKey: String,
        request: DocumentVerification,
    ): UiState = withContext(ioDispatcher) {
        try {
            mapVerificationResponse(
                apiService.verifyDocument(
                    token = "Bearer $sdkToken",
                    appKey = appKey,
                    request = request,
                )
            )
        } catch (e: Exception) {
            ErrorResult(e.message ?: context.getString(R.string.error_cant_connect_server))
        }
    }

    suspend fun fetchScanResult(
        sdkToken: String,
        appKey: String,
        verificationId: String
    ): UiState = withContext(ioDispatcher) {
        try {
            mapScanResponse(
                response = apiService.getScanResult(
                    token = "Bearer $sdkToken",
                    appKey = appKey,
                    id = verificationId,
                )
            )
        } catch (e: Exception) {
            ErrorResult(e.message ?: context.getString(R.string.error_cant_connect_server))
        }
    }

    internal fun mapUploadResponse(
        response: Response<UploadFileResponse>,
    ): UiState = when {
        // isSuccessful covers any 2xx code, but only 200 maps to SuccessResult; a 201 with a body
        // yields an ErrorResult with the body's message, or the unknown-error string if that
        // message is null.
        response.isSuccessful -> {
            response.body()?.let {
                when (response.code()) {
                    200 -> SuccessResult(it)
                    else -> ErrorResult(it.message ?: context.getString(R.string.error_unknown))
                }
            } ?: ErrorResult(context.getString(R.string.error_response_body_null))
        }

        else -> {
            // string() consumes the error body, which can be read only once; a missing error body
            // falls back to the unknown-error string.
            ErrorResult(response.errorBody()?.string() ?: context.getString(R.string.error_unknown))
        }
    }

    internal fun mapVerificationResponse(
        response: Response<VerificationResponse>,
    ): UiState = when {
        response.isSuccessful -> {
            response.body()?.let {
                when (response.code()) {
                    200 -> SuccessResult(it)
                    else -> ErrorResult(it.message ?: context.getString(R.string.error_unknown))
                }
            } ?: ErrorResult(context.getString(R.string.error_response_body_null))
        }

        else -> {
            ErrorResult(response.errorBody()?.string() ?: context.getString(R.string.error_unknown))
        }
    }

    /**
     * Same mapping as the other two mappers, except that a 2xx other than 200 passes the body's
     * message straight into ErrorResult with no string resource fallback.
     */
    internal fun mapScanResponse(response: Response<ScanData>): UiState {
        return if (response.isSuccessful) {
            response.body()?.let {
                if (response.code() == 200) {
                    SuccessResult(it)
                } else ErrorResult(it.message)
            } ?: ErrorResult(context.getString(R.string.error_response_body_null))
        } else {
            ErrorResult(response.errorBody()?.string() ?: context.getString(R.string.error_unknown))
        }
    }
}
