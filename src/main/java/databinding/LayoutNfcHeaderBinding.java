/*
 * Wraps an already inflated NFC header and exposes its back control, a TextView. Only bind exists,
 * so the caller supplies the view; NfcBinding.bind does this with the view it finds under the
 * layoutHeader id.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import rentabex.verify.sdkNew.R;

/** View binding for res/layout/layout_nfc_header.xml, written out as the Android Gradle plugin would generate it. */
public final class LayoutNfcHeaderBinding {
  private final FrameLayout rootView;

  public final TextView btnBack;

  private LayoutNfcHeaderBinding(FrameLayout rootView, TextView btnBack) {
    this.rootView = rootView;
    this.btnBack = btnBack;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static LayoutNfcHeaderBinding bind(View rootView) {
    // The cast requires a FrameLayout root, and a missing btnBack throws from requireView.
    return new LayoutNfcHeaderBinding((FrameLayout) rootView,
        requireView(rootView, R.id.btnBack));
  }

  private static <T extends View> T requireView(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
