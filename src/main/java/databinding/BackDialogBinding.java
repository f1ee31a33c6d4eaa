/*
 * Gives typed access to the back dialog's card and four text views. inflate builds the tree with
 * no parent and passes it to bind. bind looks up each child by id through requireView and hands
 * them to the private constructor, so every built instance has all of its fields set.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import rentabex.verify.sdkNew.R;

/** View binding for res/layout/back_dialog.xml, written out as the Android Gradle plugin would generate it. */
public final class BackDialogBinding {
  private final FrameLayout rootView;

  public final CardView cardExitDialog;

  public final TextView txtExitDesc;

  public final TextView txtExitTitle;

  public final TextView txtNo;

  public final TextView txtYes;

  private BackDialogBinding(FrameLayout rootView, CardView cardExitDialog, TextView txtExitDesc, TextView txtExitTitle, TextView txtNo, TextView txtYes) {
    this.rootView = rootView;
    this.cardExitDialog = cardExitDialog;
    this.txtExitDesc = txtExitDesc;
    this.txtExitTitle = txtExitTitle;
    this.txtNo = txtNo;
    this.txtYes = txtYes;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static BackDialogBinding inflate(LayoutInflater inflater) {
    // With a null parent, the root's own layout params from the file are dropped until the caller
    // attaches getRoot() to a window or container.
    return bind(inflater.inflate(R.layout.back_dialog, null, false));
  }

  public static BackDialogBinding bind(View rootView) {
    return new BackDialogBinding((FrameLayout) rootView,
        requireView(rootView, R.id.cardExitDialog),
        requireView(rootView, R.id.txtExitDesc),
        requireView(rootView, R.id.txtExitTitle),
        requireView(rootView, R.id.txtNo),
        requireView(rootView, R.id.txtYes));
  }

  private static <T extends View> T requireView(View rootView, int id) {
    T view = rootView.findViewById(id);
    // A missing child throws here and names the id, so a layout that lacks one of these views
    // fails at bind time instead of at first use.
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
