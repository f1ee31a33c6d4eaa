/*
 * Binds the NFC failure dialog: a LottieAnimationView and a still image for the failure, two hint
 * images, hint, title and description texts, and an ok card. Only bind exists, so the caller
 * supplies the inflated view. As in NfcDialogTurnonBinding, layoutContainer is the root itself,
 * passed twice. The other nine children are found by id in the order of the constructor's
 * parameters.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import com.airbnb.lottie.LottieAnimationView;
import rentabex.verify.sdkNew.R;

/** View binding for res/layout/dialog_failure_nfc.xml, written out as the Android Gradle plugin would generate it. */
public final class NfcFailureBinding {
  private final LinearLayout rootView;

  public final LottieAnimationView animFailure;

  public final CardView btnOk;

  public final ImageView imgFailure;

  public final ImageView imgFirstHint;

  public final ImageView imgSecondHint;

  public final LinearLayout layoutContainer;

  public final TextView txtDesc;

  public final TextView txtHint;

  public final TextView txtOk;

  public final TextView txtTitle;

  private NfcFailureBinding(LinearLayout rootView, LottieAnimationView animFailure, CardView btnOk, ImageView imgFailure, ImageView imgFirstHint, ImageView imgSecondHint, LinearLayout layoutContainer, TextView txtDesc, TextView txtHint, TextView txtOk, TextView txtTitle) {
    this.rootView = rootView;
    this.animFailure = animFailure;
    this.btnOk = btnOk;
    this.imgFailure = imgFailure;
    this.imgFirstHint = imgFirstHint;
    this.imgSecondHint = imgSecondHint;
    this.layoutContainer = layoutContainer;
    this.txtDesc = txtDesc;
    this.txtHint = txtHint;
    this.txtOk = txtOk;
    this.txtTitle = txtTitle;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static NfcFailureBinding bind(View rootView) {
    return new NfcFailureBinding((LinearLayout) rootView,
        requireView(rootView, R.id.animFailure),
        requireView(rootView, R.id.btnOk),
        requireView(rootView, R.id.imgFailure),
        requireView(rootView, R.id.imgFirstHint),
        requireView(rootView, R.id.imgSecondHint),
        (LinearLayout) rootView,
        requireView(rootView, R.id.txtDesc),
        requireView(rootView, R.id.txtHint),
        requireView(rootView, R.id.txtOk),
        requireView(rootView, R.id.txtTitle));
  }

  private static <T extends View> T requireView(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
