package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import rentabex.verify.sdkNew.R;

/** View binding for res/layout/activity.xml, written out as the Android Gradle plugin would generate it. */
public final class ActivityBinding {
  private final LinearLayout rootView;

  public final ImageView imgLoader;

  public final TextView txtValidating;

  /** The same view as {@link #imgLoader}. */
  public final ImageView loadingView;

  /** The same view as {@link #txtValidating}. */
  public final TextView statusText;

  private ActivityBinding(LinearLayout rootView, ImageView imgLoader, TextView txtValidating) {
    this.rootView = rootView;
    this.imgLoader = imgLoader;
    this.txtValidating = txtValidating;
    this.loadingView = imgLoader;
    this.statusText = txtValidating;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.activity, null, false));
  }

  public static ActivityBinding bind(View rootView) {
    return new ActivityBinding((LinearLayout) rootView,
        requireView(rootView, R.id.imgLoader),
        requireView(rootView, R.id.txtValidating));
  }

  private static <T extends View> T requireView(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
