/*
 * Receives the face bitmap captured by the camera activity, saves it as the OCR face image, and
 * moves the flow to the next screen. With NFC enabled it opens the NFC activity. Otherwise it
 * marks NFC as skipped, copies the document key into the shared ScanSession, and opens either the
 * liveness instructions or the skip-NFC liveness screen. Both paths pass the document key as an
 * extra and finish the camera activity.
 */
package app.viewmodel;

import android.content.Intent;
import android.graphics.Bitmap;

import app.passport.AppConfigHolder;
import app.passport.ArtifactType;
import app.passport.LivenessConfig;
import app.passport.ScanSession;
import app.util.FaceImageStore;

import rentabex.verify.sdk.ui.CameraXLiveActivity;
import rentabex.verify.sdk.ui.LivenessInstructionActivity;
import rentabex.verify.sdk.ui.NfcActivity;
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity;
import rentabex.verify.sdkNew.R;

public final class BitmapCaptureHandler implements FaceDetectionListener {

    public final CaptureContext viewModel;
    public final CameraXLiveActivity activity;



    public BitmapCaptureHandler(CaptureContext viewModel, CameraXLiveActivity activity) {

        this.viewModel = viewModel;
        this.activity = activity;
    }

    public void onBitmapCaptured(Bitmap bitmap) {
        FaceImageStore.holder.getStore();

        // A null bitmap saves nothing, but the navigation below still happens.
        if(bitmap!=null)viewModel.saveArtifact(bitmap, ArtifactType.OCR_FACE_IMAGE);

        if (LivenessConfig.nfcEnabled) {
            Intent intent = new Intent(viewModel.context, NfcActivity.class);
            // The key of the extra is read from the doc_key string resource, so receiving screens
            // must use the same resource to find the value.
            String docKey = viewModel.context.getResources().getString( R.string.doc_key);
            intent.putExtra(docKey, viewModel.state.documentKey.getValue());
            // Intent.FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a context
            // that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewModel.context.startActivity(intent);
            // Finishing removes the camera screen, so pressing back does not return to it.
            activity.finish();
        } else {
            CaptureContext current = viewModel;
            // LiveData.setValue must run on the main thread, so this callback has to be delivered
            // there.
            current.state.nfcSkipped.setValue(true);
            AppConfigHolder configHolder = ScanSession.holder;
            ScanSession session = configHolder.getAppConfig();
            session.documentKey = current.state.documentKey.getValue();
            Class target = SkipNfcLiveNessActivity.class;
             // Instructions are shown only when liveness is on, at least one check is enabled and
             // the session holds no image yet. For example, livenessEnabled true, primary false,
             // secondary true and no image picks LivenessInstructionActivity, while an existing
             // image keeps SkipNfcLiveNessActivity.
             if(LivenessConfig.livenessEnabled && (LivenessConfig.primaryLivenessCheck || LivenessConfig.secondaryLivenessCheck) && !configHolder.getAppConfig().hasAnyImage()){
                 target = LivenessInstructionActivity.class;
             }
            Intent nextIntent = new Intent(current.context, target);
            String docKey = current.context.getResources().getString(R.string.doc_key);
            nextIntent.putExtra(docKey, current.state.documentKey.getValue());
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            current.context.startActivity(nextIntent);
            activity.finish();
        }


    }

}
