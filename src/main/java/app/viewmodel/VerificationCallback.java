package app.viewmodel;

import rentabex.verify.sdk.model.DocumentVerification;

/**
 * Callback interface for verification results.
 */
public interface VerificationCallback {

    void onResult(DocumentVerification result);
}
