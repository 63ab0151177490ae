/*
 * Binds the popup item layout, whose root view is itself the anchor overlay, so rootView and
 * overlayView always refer to the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.skydoves.balloon.overlay.BalloonAnchorOverlayView;

import layout.PopupLayoutIds;

import java.util.Objects;

public final class BalloonOverlayBinding {
  @NonNull
  private final BalloonAnchorOverlayView rootView;

  @NonNull
  public final BalloonAnchorOverlayView overlayView;

  private BalloonOverlayBinding(@NonNull final BalloonAnchorOverlayView rootView,
      @NonNull final BalloonAnchorOverlayView overlayView) {
    this.rootView = rootView;
    this.overlayView = overlayView;
  }

  @NonNull
  public BalloonAnchorOverlayView getRoot() {
    return this.rootView;
  }

  @NonNull
  public static BalloonOverlayBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent only supplies layout parameters here. It must be non-null when attachToParent is
    // true, because the view is then added to it directly.
    final View root = inflater.inflate(PopupLayoutIds.popupItemLayout, parent, false);
    if (attachToParent) {
     parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BalloonOverlayBinding bind(@NonNull final View rootView) {
    // A null root fails here with the message rootView; a root of another type fails at the cast
    // below.
    Objects.requireNonNull(rootView, "rootView");
    return new BalloonOverlayBinding((BalloonAnchorOverlayView) rootView,
        (BalloonAnchorOverlayView) rootView);
  }
}
