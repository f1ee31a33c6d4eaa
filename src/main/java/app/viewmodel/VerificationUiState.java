/*
 * Groups the observable flags and values of the verification flow, such as liveness needed,
 * acceptance, refusal, face capture, cancellation and the document key. Each starts from a fixed
 * default that reset restores.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;

/**
 * SDK-specific UI state with LiveData.
 */
public final class VerificationUiState {
    public final MutableLiveData livenessNeeded;
    public final MutableLiveData errorMessage;
    public final MutableLiveData result;
    public final MutableLiveData nfcEnabled;
    public final MutableLiveData verificationAccepted;
    public final MutableLiveData verificationRefused;
    public final MutableLiveData faceCaptured;
    public final MutableLiveData cancelled;
    public final MutableLiveData documentKey;
    public final MutableLiveData name;
    /** True while the liveness screen captures; back is then ignored. */
    public final MutableLiveData isCapturing;
    public VerificationUiState() {
        // One shared Boolean.FALSE seeds every flag, so each flag starts as false rather than
        // null.
        Boolean falseValue = Boolean.FALSE;
        livenessNeeded = new MutableLiveData(falseValue);
        errorMessage = new MutableLiveData<String>(null);
        result = new MutableLiveData(null);
        nfcEnabled = new MutableLiveData(falseValue);
        verificationAccepted = new MutableLiveData(falseValue);
        verificationRefused = new MutableLiveData(falseValue);
        faceCaptured = new MutableLiveData(falseValue);
        cancelled = new MutableLiveData(falseValue);
        // documentKey and name start as empty strings, so readers get "" rather than null before a
        // value is set.
        documentKey = new MutableLiveData("");
        name = new MutableLiveData("");
        isCapturing = new MutableLiveData(falseValue);
    }

    /**
     * Puts back the constructor's defaults with setValue, which must run on the main thread; a new
     * field needs its default added both here and in the constructor.
     */
    public final void reset() {
        Boolean falseValue = Boolean.FALSE;
        livenessNeeded.setValue(falseValue);
        errorMessage.setValue(null);
        result.setValue(null);
        nfcEnabled.setValue(falseValue);
        verificationAccepted.setValue(falseValue);
        verificationRefused.setValue(falseValue);
        faceCaptured.setValue(falseValue);
        cancelled.setValue(falseValue);
        documentKey.setValue("");
        name.setValue("");
        isCapturing.setValue(falseValue);
    }
}
