/*
 * Holds typed references to the views of the popup card layout. inflate creates the layout and
 * passes it to bind, which looks up each required child by id. bind fails with the resource name
 * of the first missing child. The root view itself doubles as the balloon layout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.skydoves.balloon.vectortext.VectorTextView;

import layout.PopupLayoutIds;
import layout.ViewIds;

public final class BalloonCardBinding {
  @NonNull
  public final AppCompatImageView iconView;

  /**
   * Kept private and reached through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout balloonLayout;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final VectorTextView textView;

  @NonNull
  public final RelativeLayout overlayLayout;

  private BalloonCardBinding(@NonNull final FrameLayout rootView,
      @NonNull final FrameLayout balloonLayout, @NonNull final AppCompatImageView iconView,
      @NonNull final CardView cardView, @NonNull final RelativeLayout contentLayout,
      @NonNull final VectorTextView textView, @NonNull final RelativeLayout overlayLayout) {
    this.rootView = rootView;
    this.balloonLayout = balloonLayout;
    this.iconView = iconView;
    this.cardView = cardView;
    this.contentLayout = contentLayout;
    this.textView = textView;
    this.overlayLayout = overlayLayout;
  }

  @NonNull
  public FrameLayout getRoot() {
    return this.rootView;
  }

  @NonNull
  public static BalloonCardBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating with attachToParent false still lets parent supply layout parameters. Attaching is
    // done separately, so parent must be non-null when attachToParent is true.
    final View root = inflater.inflate(PopupLayoutIds.popupLayout, parent, false);
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BalloonCardBinding bind(@NonNull final View rootView) {
    // The root must be a FrameLayout, and the same object is stored as both rootView and
    // balloonLayout.
    final FrameLayout balloonLayout = (FrameLayout) rootView;
    // id of the view being looked up, reported if it is missing
    int id = ViewIds.iconView;
    // Lookups run in a fixed order and stop at the first null, so only that view's id reaches the
    // error message. A view of another type throws ClassCastException instead.
    final AppCompatImageView iconView = (AppCompatImageView) rootView.findViewById(id);
    if (iconView != null) {
      id = ViewIds.cardView;
      final CardView cardView = (CardView) rootView.findViewById(id);
      if (cardView != null) {
        id = ViewIds.contentLayout;
        final RelativeLayout contentLayout = (RelativeLayout) rootView.findViewById(id);
        if (contentLayout != null) {
          id = ViewIds.textView;
          final VectorTextView textView = (VectorTextView) rootView.findViewById(id);
          if (textView != null) {
            id = ViewIds.overlayLayout;
            final RelativeLayout overlayLayout = (RelativeLayout) rootView.findViewById(id);
            if (overlayLayout != null) {
              return new BalloonCardBinding((FrameLayout) rootView, balloonLayout,
                  iconView, cardView,
                  contentLayout, textView,
                  overlayLayout);
            }
          }
        }
      }
    }
    // getResourceName turns the id into its package:type/entry name for the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
