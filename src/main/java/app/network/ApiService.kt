package app.network

import app.model.AuthRequest
import app.model.RefreshTokenRequest
import okhttp3.MultipartBody
import rentabex.verify.sdk.model.AuthResponse
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.RefreshTokenResponse
import rentabex.verify.sdk.model.ScanData
import rentabex.verify.sdk.model.SubmitVerification
import rentabex.verify.sdk.model.UploadFileResponse
import rentabex.verify.sdk.model.VerificationResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The SDK's backend calls. Paths are relative to LivenessConfig.LIVENESS_BASE_URL; every token
 * argument is the whole Authorization value ("Bearer <token>"), and the app key / document id
 * argument goes out as the appKey query parameter.
 */
interface ApiService {

    /**
     * There is no Authorization header here, because login is the call that yields the token.
     */
    @POST("auth/login")
    suspend fun login(@Body request: AuthRequest): Response<AuthResponse>

    /**
     * This call is also sent without a header; the refresh token in the body identifies the
     * session.
     */
    @POST("auth/refresh-token")
    suspend fun refreshToken(@Body request: RefreshTokenRequest): Response<RefreshTokenResponse>

    @Multipart
    @POST("files/upload")
    suspend fun uploadFile(
        @Header("Authorization") token: String,
        @Query("appKey") appKey: String,
        @Part file: MultipartBody.Part,
    ): Response<UploadFileResponse>

    @POST("verifications")
    suspend fun verifyDocument(
        @Header("Authorization") token: String,
        @Query("appKey") appKey: String,
        @Body request: DocumentVerification,
    ): Response<VerificationResponse>

    /**
     * This is the same endpoint as verifyDocument; only the body type differs.
     */
    @POST("verifications")
    suspend fun submitVerification(
        @Header("Authorization") token: String,
        @Query("appKey") appKey: String,
        @Body body: SubmitVerification,
    ): Response<VerificationResponse>

    @GET("verifications/{id}")
    suspend fun getScanResult(
        @Header("Authorization") token: String,
        // Retrofit takes no @Path after a @Query, so the id comes first.
        @Path("id") id: String,
        @Query("appKey") appKey: String,
    ): Response<ScanData>
}
