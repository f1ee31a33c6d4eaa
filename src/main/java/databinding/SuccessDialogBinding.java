/*
 * Binds the success dialog: a LottieAnimationView for the finished scan and its caption text,
 * under a LinearLayout root. inflate builds the tree without a parent and passes it to bind. bind
 * requires both children by id, and if either is missing it throws a NullPointerException naming
 * the id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.airbnb.lottie.LottieAnimationView;
import rentabex.verify.sdkNew.R;

/** View binding for res/layout/success_dialog.xml, written out as the Android Gradle plugin would generate it. */
public final class SuccessDialogBinding {
  private final LinearLayout rootView;

  public final LottieAnimationView imgScanComplete;

  public final TextView txtScanCompleted;

  private SuccessDialogBinding(LinearLayout rootView, LottieAnimationView imgScanComplete, TextView txtScanCompleted) {
    this.rootView = rootView;
    this.imgScanComplete = imgScanComplete;
    this.txtScanCompleted = txtScanCompleted;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SuccessDialogBinding inflate(LayoutInflater inflater) {
    // Without a parent, the root's layout params from the file are ignored until the caller adds
    // it to a window or container.
    return bind(inflater.inflate(R.layout.success_dialog, null, false));
  }

  public static SuccessDialogBinding bind(View rootView) {
    return new SuccessDialogBinding((LinearLayout) rootView,
        requireView(rootView, R.id.imgScanComplete),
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
