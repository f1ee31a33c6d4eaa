/*
 * Binds the no-internet dialog: a retry card with its label, a LottieAnimationView and a caption,
 * under a LinearLayout root that is also exposed as rootLayout. Unlike the other inflate methods
 * here, this one takes a parent and an attach flag. bind resolves the four children by id and
 * passes the root twice.
 */
package n0;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import com.airbnb.lottie.LottieAnimationView;
import rentabex.verify.sdkNew.R;

/** View binding for res/layout/no_internet_dialog.xml, written out as the Android Gradle plugin would generate it. */
public final class NoInternetDialogBinding {
  private final LinearLayout rootView;

  public final CardView btnRetry;

  public final LottieAnimationView imgScanFailure;

  public final LinearLayout rootLayout;

  public final TextView txtBtnRetry;

  public final TextView txtScanCompleted;

  private NoInternetDialogBinding(LinearLayout rootView, CardView btnRetry, LottieAnimationView imgScanFailure, LinearLayout rootLayout, TextView txtBtnRetry, TextView txtScanCompleted) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.imgScanFailure = imgScanFailure;
    this.rootLayout = rootLayout;
    this.txtBtnRetry = txtBtnRetry;
    this.txtScanCompleted = txtScanCompleted;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static NoInternetDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent build the root's layout params
    // from its size attributes. Attaching is then done by hand below, so the returned root is the
    // layout's own view and not parent.
    View root = inflater.inflate(R.layout.no_internet_dialog, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public static NoInternetDialogBinding bind(View rootView) {
    return new NoInternetDialogBinding((LinearLayout) rootView,
        requireView(rootView, R.id.btnRetry),
        requireView(rootView, R.id.imgScanFailure),
        (LinearLayout) rootView,
        requireView(rootView, R.id.txtBtnRetry),
        requireView(rootView, R.id.txtScanCompleted));
  }

  private static <T extends View> T requireView(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
