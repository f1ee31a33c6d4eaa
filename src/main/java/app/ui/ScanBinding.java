/*
 * Keeps direct references to the scan layout's views so callers skip repeated lookups. inflate
 * creates the layout and passes it to bind, which finds each child by id once and fails at once,
 * naming the missing id, if any is absent. The header is bound through its own
 * LayoutHeaderBinding, and the layout's root must be a FrameLayout.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.camera.view.PreviewView;
import com.airbnb.lottie.LottieAnimationView;
import databinding.LayoutHeaderBinding;
import rentabex.verify.sdkNew.R;

/** View binding for res/layout/scan.xml, written out as the Android Gradle plugin would generate it. */
public final class ScanBinding {
  /**
   * The inflated root, exposed only through getRoot.
   */
  private final FrameLayout rootView;

  public final FrameLayout animationOverlay;

  public final LottieAnimationView animationView;

  public final ImageView cardFlipImage;

  public final ImageView croppedImageView;

  public final ImageView fullImageView;

  public final LinearLayout guideLayout;

  public final TextView instructionText;

  public final Button nextButton;

  public final PreviewView previewView;

  public final LottieAnimationView scanAnimation;

  /**
   * The included header, wrapped in its own binding rather than held as a raw view.
   */
  public final LayoutHeaderBinding topBar;

  /**
   * Private, so instances come only from bind after every view has been found.
   */
  private ScanBinding(FrameLayout rootView, FrameLayout animationOverlay, LottieAnimationView animationView, ImageView cardFlipImage, ImageView croppedImageView, ImageView fullImageView, LinearLayout guideLayout, TextView instructionText, Button nextButton, PreviewView previewView, LottieAnimationView scanAnimation, LayoutHeaderBinding topBar) {
    this.rootView = rootView;
    this.animationOverlay = animationOverlay;
    this.animationView = animationView;
    this.cardFlipImage = cardFlipImage;
    this.croppedImageView = croppedImageView;
    this.fullImageView = fullImageView;
    this.guideLayout = guideLayout;
    this.instructionText = instructionText;
    this.nextButton = nextButton;
    this.previewView = previewView;
    this.scanAnimation = scanAnimation;
    this.topBar = topBar;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ScanBinding inflate(LayoutInflater inflater) {
    // With no parent the root's layout parameters are not applied; the caller attaches getRoot()
    // itself.
    return bind(inflater.inflate(R.layout.scan, null, false));
  }

  public static ScanBinding bind(View rootView) {
    // The root cast fails unless the layout's root is a FrameLayout; requireView's type comes from
    // each constructor parameter, so a view of another class fails here with a ClassCastException.
    return new ScanBinding((FrameLayout) rootView,
        requireView(rootView, R.id.animationOverlay),
        requireView(rootView, R.id.animationView),
        requireView(rootView, R.id.cardFlipImage),
        requireView(rootView, R.id.croppedImageView),
        requireView(rootView, R.id.fullImageView),
        requireView(rootView, R.id.guideLayout),
        requireView(rootView, R.id.instructionText),
        requireView(rootView, R.id.nextButton),
        requireView(rootView, R.id.previewView),
        requireView(rootView, R.id.scanAnimation),
        LayoutHeaderBinding.bind(requireView(rootView, R.id.topBar)));
  }

  /**
   * findViewById searches the whole subtree under rootView, so a child nested at any depth is
   * found.
   */
  private static <T extends View> T requireView(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      // getResourceName turns the int id into its package:type/name form so the error names the
      // layout id.
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
