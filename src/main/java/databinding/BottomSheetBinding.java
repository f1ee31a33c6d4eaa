/*
 * Gives typed access to the bottom sheet's progress bar and three text views under a LinearLayout
 * root. inflate builds the tree without a parent and passes it to bind. bind finds each child
 * through requireView and casts the root, so a root that is not a LinearLayout throws
 * ClassCastException.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import rentabex.verify.sdkNew.R;

/** View binding for res/layout/bottom_sheet.xml, written out as the Android Gradle plugin would generate it. */
public final class BottomSheetBinding {
  private final LinearLayout rootView;

  public final ProgressBar progressBar;

  public final TextView txtDialogDesc;

  public final TextView txtDialogPercentage;

  public final TextView txtScanning;

  private BottomSheetBinding(LinearLayout rootView, ProgressBar progressBar, TextView txtDialogDesc, TextView txtDialogPercentage, TextView txtScanning) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.txtDialogDesc = txtDialogDesc;
    this.txtDialogPercentage = txtDialogPercentage;
    this.txtScanning = txtScanning;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static BottomSheetBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.bottom_sheet, null, false));
  }

  public static BottomSheetBinding bind(View rootView) {
    return new BottomSheetBinding((LinearLayout) rootView,
        requireView(rootView, R.id.progressBar),
        requireView(rootView, R.id.txtDialogDesc),
        requireView(rootView, R.id.txtDialogPercentage),
        requireView(rootView, R.id.txtScanning));
  }

  private static <T extends View> T requireView(View rootView, int id) {
    // findViewById searches the root and all its descendants. The constructor parameter at each
    // call fixes T, for example ProgressBar for progressBar.
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
