/*
 * Gives typed access to the confirmation dialog's yes and no buttons, its card, and its header and
 * subtitle texts. Unlike BackDialogBinding, the two answers here are Button views. inflate creates
 * the tree without a parent and hands it to bind. bind resolves the five children by id and builds
 * the instance; any missing id stops binding with a NullPointerException that names the resource.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import rentabex.verify.sdkNew.R;

/** View binding for res/layout/dialog_back.xml, written out as the Android Gradle plugin would generate it. */
public final class DialogBackBinding {
  private final FrameLayout rootView;

  public final Button btnNo;

  public final Button btnYes;

  public final CardView cardConfirmation;

  public final TextView dialogHeader;

  public final TextView dialogSubtitle;

  private DialogBackBinding(FrameLayout rootView, Button btnNo, Button btnYes, CardView cardConfirmation, TextView dialogHeader, TextView dialogSubtitle) {
    this.rootView = rootView;
    this.btnNo = btnNo;
    this.btnYes = btnYes;
    this.cardConfirmation = cardConfirmation;
    this.dialogHeader = dialogHeader;
    this.dialogSubtitle = dialogSubtitle;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static DialogBackBinding inflate(LayoutInflater inflater) {
    // The root is not attached anywhere, so the caller places getRoot() in a dialog or container.
    return bind(inflater.inflate(R.layout.dialog_back, null, false));
  }

  public static DialogBackBinding bind(View rootView) {
    return new DialogBackBinding((FrameLayout) rootView,
        requireView(rootView, R.id.btnNo),
        requireView(rootView, R.id.btnYes),
        requireView(rootView, R.id.cardConfirmation),
        requireView(rootView, R.id.dialogHeader),
        requireView(rootView, R.id.dialogSubtitle));
  }

  private static <T extends View> T requireView(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
