/*
 * Holds the observable values for reading a document chip: the typed and MRZ document numbers,
 * birth and expiry dates, retry count, processing, progress, error and capture flags. The
 * constructor and reset both load the MRZ number and dates from the shared ScanSession, and reset
 * also deactivates the chip read state. Progress, errors and the start of capture go out through
 * postValue, so background readers can report them.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;

import app.passport.ChipReadState;
import app.passport.ScanSession;

/**
 * Every field is created in the constructor and filled from the shared sessions there, so the
 * chip read state is initialized as soon as this is constructed.
 */
public final class VerificationViewModel {
    /**
     * Set at declaration and not touched by reset, so a typed number survives a reset.
     */
    public final MutableLiveData documentNumber = new MutableLiveData("");
    public final MutableLiveData mrzDocumentNumber;
    public final MutableLiveData dateOfBirth;
    public final MutableLiveData expiryDate;
    public final MutableLiveData retryCount;
    public final MutableLiveData processing;
    public final MutableLiveData errorMessage;
    public final MutableLiveData progress;
    public final MutableLiveData captureInProgress;
    public final MutableLiveData faceMatched;
    public final MutableLiveData documentScanned;

    public final MutableLiveData getDocumentNumber() {
        return this.documentNumber;
    }

    public final MutableLiveData getMrzDocumentNumber() {
        return this.mrzDocumentNumber;
    }

    public final MutableLiveData getDateOfBirth() {
        return this.dateOfBirth;
    }

    public final MutableLiveData getExpiryDate() {
        return this.expiryDate;
    }

    public final MutableLiveData getRetryCount() {
        return this.retryCount;
    }

    public final MutableLiveData getProcessing() {
        return this.processing;
    }

    public VerificationViewModel() {

        String empty = "";
        this.mrzDocumentNumber = new MutableLiveData(empty);
        this.dateOfBirth = new MutableLiveData(empty);
        this.expiryDate = new MutableLiveData(empty);
        this.documentScanned = new MutableLiveData(false);
        this.retryCount = new MutableLiveData(0);
        this.faceMatched = new MutableLiveData(false);
        this.processing = new MutableLiveData(false);
        new MutableLiveData(false);
        new MutableLiveData();
        this.errorMessage = new MutableLiveData();
        this.progress = new MutableLiveData(0);
        this.captureInProgress = new MutableLiveData(false);
        // The chip read state must be initialized before the session values below are read.
        ChipReadState.holder.getChipReadState().initialize();
        // mrzDocumentNumber, dateOfBirth and expiryDate take the document number and dates read
        // from the MRZ into the shared ScanSession.
        this.mrzDocumentNumber.setValue((ScanSession.holder.getAppConfig()).getMrzDocumentNumber());
        this.dateOfBirth.setValue((ScanSession.holder.getAppConfig()).getMrzBirthDate());
        this.expiryDate.setValue((ScanSession.holder.getAppConfig()).getMrzExpiryDate());

    }

    /**
     * Uses setValue, so it must run on the main thread; it leaves documentNumber, processing,
     * progress, faceMatched and documentScanned unchanged.
     */
    public final void reset() {
        // Only clears the active flag on the chip read state instead of initializing it again.
        ChipReadState.holder.getChipReadState().active = false;
        // Reads the session fields directly, where the constructor uses the session getters.
        this.mrzDocumentNumber.setValue((ScanSession.holder.getAppConfig()).mrzDocumentNumber );
        this.dateOfBirth.setValue((ScanSession.holder.getAppConfig()).mrzBirthDate);
        this.expiryDate.setValue((ScanSession.holder.getAppConfig()).mrzExpiryDate);
        this.captureInProgress.setValue(Boolean.FALSE);
        this.retryCount.setValue(0);
        this.errorMessage.setValue(null);
    }

    /**
     * postValue may be called from any thread and hands the value to the main thread later; if
     * postProgress(30) and postProgress(60) both run before that, observers see only 60.
     */
    public final void postProgress(int progressValue) {
        this.progress.postValue(progressValue);
    }

    public final void postErrorMessage(String message) {

        this.errorMessage.postValue(message);
    }

    /** NfcPassportReader's names for postProgress and postErrorMessage. */
    public final void setProgress(int progressValue) {
        postProgress(progressValue);
    }

    public final void setErrorMessage(String message) {
        postErrorMessage(message);
    }

    /**
     * Only reset, through setValue, turns this back to false.
     */
    public final void markCaptureInProgress() {

        this.captureInProgress.postValue(true);
    }


}
