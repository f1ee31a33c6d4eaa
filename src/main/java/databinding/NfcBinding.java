/*
 * Binds the NFC screen: an image, a skip text, and two nested bindings for the header and the
 * turn-on dialog. bind finds each nested layout's root by its id in this layout and passes it to
 * that binding's own bind. A failure inside either nested layout therefore also stops this bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import rentabex.verify.sdkNew.R;

/** View binding for res/layout/nfc.xml, written out as the Android Gradle plugin would generate it. */
public final class NfcBinding {
  private final FrameLayout rootView;

  public final ImageView imageview;

  public final LayoutNfcHeaderBinding layoutHeader;

  public final NfcDialogTurnonBinding nfcDialogTurnon;

  public final TextView txtSkip;

  private NfcBinding(FrameLayout rootView, ImageView imageview, LayoutNfcHeaderBinding layoutHeader, NfcDialogTurnonBinding nfcDialogTurnon, TextView txtSkip) {
    this.rootView = rootView;
    this.imageview = imageview;
    this.layoutHeader = layoutHeader;
    this.nfcDialogTurnon = nfcDialogTurnon;
    this.txtSkip = txtSkip;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static NfcBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.nfc, null, false));
  }

  public static NfcBinding bind(View rootView) {
    return new NfcBinding((FrameLayout) rootView,
        requireView(rootView, R.id.imageview),
        LayoutNfcHeaderBinding.bind(requireView(rootView, R.id.layoutHeader)),
        NfcDialogTurnonBinding.bind(requireView(rootView, R.id.nfcDialogTurnon)),
        requireView(rootView, R.id.txtSkip));
  }

  private static <T extends View> T requireView(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
