/*
 * Binds the turn-on dialog layout, which NfcBinding reaches through the nfcDialogTurnon id. The
 * root FrameLayout is also exposed as layoutContainer: bind passes the same view for both, so the
 * two fields are one object and no lookup is done for it. The ok card, the not-supported block and
 * both texts are found by id.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import rentabex.verify.sdkNew.R;

/** View binding for res/layout/nfc_dialog_turnon.xml, written out as the Android Gradle plugin would generate it. */
public final class NfcDialogTurnonBinding {
  private final FrameLayout rootView;

  public final CardView btnOk;

  public final FrameLayout layoutContainer;

  public final LinearLayout layoutNotSupported;

  public final TextView txtDesc;

  public final TextView txtOk;

  private NfcDialogTurnonBinding(FrameLayout rootView, CardView btnOk, FrameLayout layoutContainer, LinearLayout layoutNotSupported, TextView txtDesc, TextView txtOk) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.layoutContainer = layoutContainer;
    this.layoutNotSupported = layoutNotSupported;
    this.txtDesc = txtDesc;
    this.txtOk = txtOk;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static NfcDialogTurnonBinding bind(View rootView) {
    return new NfcDialogTurnonBinding((FrameLayout) rootView,
        requireView(rootView, R.id.btnOk),
        (FrameLayout) rootView,
        requireView(rootView, R.id.layoutNotSupported),
        requireView(rootView, R.id.txtDesc),
        requireView(rootView, R.id.txtOk));
  }

  private static <T extends View> T requireView(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
