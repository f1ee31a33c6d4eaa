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

  public final ImageView errorView;

  public final ImageView capturedImage;

  public final ImageView previewImage;

  /** The same view as {@link #imgLoader}. */
  public final ImageView loadingView;

  /** The same view as {@link #txtValidating}. */
  public final TextView statusText;

  /** The same view as {@link #imgLoader}. */
  public final ImageView progressView;

  /** The same view as {@link #imgLoader}. */
  public final ImageView animationView;

  /** The same view as {@link #txtValidating}. */
  public final TextView overlayView;

  /**
   * The alias fields receive the same objects as their originals, so any alias changes the one
   * view.
   */
  private ActivityBinding(LinearLayout rootView, ImageView imgLoader, TextView txtValidating, ImageView errorView, ImageView capturedImage, ImageView previewImage) {
    this.rootView = rootView;
    this.imgLoader = imgLoader;
    this.txtValidating = txtValidating;
    this.errorView = errorView;
    this.capturedImage = capturedImage;
    this.previewImage = previewImage;
    this.loadingView = imgLoader;
    this.statusText = txtValidating;
    this.progressView = imgLoader;
    this.animationView = imgLoader;
    this.overlayView = txtValidating;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityBinding inflate(LayoutInflater inflater) {
    // With a null parent the root's layout_* attributes are not applied. The caller's parent
    // supplies the layout params.
    return bind(inflater.inflate(R.layout.activity, null, false));
  }

  public static ActivityBinding bind(View rootView) {
    // The root must be a LinearLayout, or the cast throws ClassCastException. All five ids must be
    // present.
    return new ActivityBinding((LinearLayout) rootView,
        requireView(rootView, R.id.imgLoader),
        requireView(rootView, R.id.txtValidating),
        requireView(rootView, R.id.errorView),
        requireView(rootView, R.id.capturedImage),
        requireView(rootView, R.id.previewImage));
  }

  private static <T extends View> T requireView(View rootView, int id) {
    T view = rootView.findViewById(id);
    // The message names the resource as package:id/entry, for example ending in id/imgLoader.
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
