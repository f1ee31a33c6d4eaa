/*
 * Wraps an already inflated header and exposes its back button, which is a TextView. There is no
 * inflate method, so callers pass bind a view they already have.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import rentabex.verify.sdkNew.R;

/** View binding for res/layout/layout_header.xml, written out as the Android Gradle plugin would generate it. */
public final class LayoutHeaderBinding {
  private final FrameLayout rootView;

  public final TextView backButton;

  private LayoutHeaderBinding(FrameLayout rootView, TextView backButton) {
    this.rootView = rootView;
    this.backButton = backButton;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static LayoutHeaderBinding bind(View rootView) {
    // The given view itself must be a FrameLayout, and backButton is searched among its
    // descendants.
    return new LayoutHeaderBinding((FrameLayout) rootView,
        requireView(rootView, R.id.backButton));
  }

  private static <T extends View> T requireView(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
