/*
 * Binds the views of the activity_main layout to typed fields. bind looks up each required child
 * by id and hands them to the private constructor, and inflate creates the layout without a parent
 * and then binds it. A missing id stops binding with a NullPointerException that names the
 * resource, so every field is non-null once an instance exists. The header is bound through its
 * own LayoutHeaderBinding. Several extra fields are second names for views already held, set in
 * the constructor from the same parameters, so both names reach one view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;
import com.airbnb.lottie.LottieAnimationView;
import rentabex.verify.sdk.ui.CoverView;
import rentabex.verify.sdkNew.R;

/** View binding for res/layout/activity_main.xml, written out as the Android Gradle plugin would generate it. */
public final class ActivityMainBinding {
  /**
   * bind casts the root to FrameLayout, so a layout with any other root type fails there with a
   * ClassCastException.
   */
  private final FrameLayout rootView;

  public final Button btnRescanningDocuments;

  public final CardView cardPressDesc;

  public final CardView cardStartDesc;

  public final CoverView coverView;

  public final LottieAnimationView imgScanComplete;

  /**
   * This is a nested binding rather than a view, built by LayoutHeaderBinding.bind from the
   * header's own root.
   */
  public final LayoutHeaderBinding layoutHeader;

  public final LottieAnimationView livenessAnimation;

  public final LinearLayout lytBottomMain;

  public final Button lytStartRecording;

  public final LinearLayout lytTopView;

  public final LinearLayout lyoutScanFail;

  public final FrameLayout lyutSucess;

  public final LinearLayout overlayMainLayout;

  public final PreviewView preview;

  public final TextView txtTakeSelfie;

  public final ImageView faceOval;

  public final TextView outsideHint;

  public final ImageView successIcon;

  /** The same view as {@link #coverView}. */
  public final CoverView coverViews;

  /** The same view as {@link #lyoutScanFail}. */
  public final LinearLayout resultLayout;

  /** The same view as {@link #txtTakeSelfie}. */
  public final TextView statusText;

  /** The same view as {@link #lyutSucess}. */
  public final FrameLayout successContainer;

  /** The same view as {@link #lyutSucess}. */
  public final FrameLayout successOverlay;

  /** The same view as {@link #imgScanComplete}. */
  public final LottieAnimationView animationView;

  /** The same view as {@link #preview}. */
  public final PreviewView previewContainer;

  /**
   * The arguments come in the order bind passes them, and the alias fields take no parameters of
   * their own.
   */
  private ActivityMainBinding(FrameLayout rootView, Button btnRescanningDocuments, CardView cardPressDesc, CardView cardStartDesc, CoverView coverView, LottieAnimationView imgScanComplete, LayoutHeaderBinding layoutHeader, LottieAnimationView livenessAnimation, LinearLayout lytBottomMain, Button lytStartRecording, LinearLayout lytTopView, LinearLayout lyoutScanFail, FrameLayout lyutSucess, LinearLayout overlayMainLayout, PreviewView preview, TextView txtTakeSelfie, ImageView faceOval, TextView outsideHint, ImageView successIcon) {
    this.rootView = rootView;
    this.btnRescanningDocuments = btnRescanningDocuments;
    this.cardPressDesc = cardPressDesc;
    this.cardStartDesc = cardStartDesc;
    this.coverView = coverView;
    this.imgScanComplete = imgScanComplete;
    this.layoutHeader = layoutHeader;
    this.livenessAnimation = livenessAnimation;
    this.lytBottomMain = lytBottomMain;
    this.lytStartRecording = lytStartRecording;
    this.lytTopView = lytTopView;
    this.lyoutScanFail = lyoutScanFail;
    this.lyutSucess = lyutSucess;
    this.overlayMainLayout = overlayMainLayout;
    this.preview = preview;
    this.txtTakeSelfie = txtTakeSelfie;
    this.faceOval = faceOval;
    this.outsideHint = outsideHint;
    this.successIcon = successIcon;
    // Final fields must be assigned here, so each alias takes the same argument as its original;
    // coverViews and coverView, for example, are one object.
    this.coverViews = coverView;
    this.resultLayout = lyoutScanFail;
    this.statusText = txtTakeSelfie;
    this.successContainer = lyutSucess;
    this.successOverlay = lyutSucess;
    this.animationView = imgScanComplete;
    this.previewContainer = preview;
  }

  public FrameLayout getRoot() {
    // Returns the view that was inflated or passed to bind, under which every other field was
    // found.
    return rootView;
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    // The view is created detached, so the caller still has to attach getRoot, for example through
    // setContentView.
    return bind(inflater.inflate(R.layout.activity_main, null, false));
  }

  public static ActivityMainBinding bind(View rootView) {
    // Each requireView call takes its type from the constructor parameter in that position, so a
    // view of another class fails here with a ClassCastException rather than at compile time.
    return new ActivityMainBinding((FrameLayout) rootView,
        requireView(rootView, R.id.btnRescanningDocuments),
        requireView(rootView, R.id.cardPressDesc),
        requireView(rootView, R.id.cardStartDesc),
        requireView(rootView, R.id.coverView),
        requireView(rootView, R.id.imgScanComplete),
        LayoutHeaderBinding.bind(requireView(rootView, R.id.layoutHeader)),
        requireView(rootView, R.id.livenessAnimation),
        requireView(rootView, R.id.lytBottomMain),
        requireView(rootView, R.id.lytStartRecording),
        requireView(rootView, R.id.lytTopView),
        requireView(rootView, R.id.lyoutScanFail),
        requireView(rootView, R.id.lyutSucess),
        requireView(rootView, R.id.overlayMainLayout),
        requireView(rootView, R.id.preview),
        requireView(rootView, R.id.txtTakeSelfie),
        requireView(rootView, R.id.faceOval),
        requireView(rootView, R.id.outsideHint),
        requireView(rootView, R.id.successIcon));
  }

  private static <T extends View> T requireView(View rootView, int id) {
    // findViewById searches rootView and everything under it and returns the first view with this
    // id.
    T view = rootView.findViewById(id);
    // The message gives the resource name of the missing id, which points to the view the layout
    // lacks.
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
