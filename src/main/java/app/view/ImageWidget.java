/*
 * Image item that loads its asset, named by the "source" attribute, into an AppCompatImageView
 * through Picasso and fades it in once loading succeeds. It can apply a tint with a chosen blend
 * mode. A non-blank "click" attribute makes it produce a single go-to-card action. The zoomable
 * attribute selects between two layouts.
 */
package app.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import app.action.Action;
import app.action.ActionFactory;
import action.Asset;
import action.ImageAsset;
import action.ParamMap;
import app.util.AppContext;
import app.util.LogHelper;
import app.util.StringUtils;
import cache.source.PackedFileLoader;
import ir.sybevio.root.MyApp;
import ir.sybevio.root.R;
import layout2.ElementSource;
import navigation.RunnerContext;
import com.squareup.picasso.Callback;


public class ImageWidget extends UniversalView implements ElementSource {

  private String source;
  private String clickAction;
  private Integer tint;
  private String tintMode;
  private Boolean locked;
  private Boolean zoomable;

  /**
   * Each attribute falls back to the field's current value, so a missing key keeps the earlier
   * setting.
   */
  @Override
  protected void readAttributes(ParamMap attributes) {
    super.readAttributes(attributes);
    this.source = getStringOr("source", source);
    this.clickAction = getStringOr("click", clickAction);
    this.tint = getColorOr("tint", tint);
    this.tintMode = getStringOr("tint-mode", tintMode);
    this.locked = getBooleanOr("locked", locked);
    this.zoomable = getBooleanOr("zoomable", zoomable);
  }

  @Override
  public void applyViewSettings(View view) {
    super.applyViewSettings(view);

    if (view instanceof AppCompatImageView) {
      final Asset image = getImage();
      if (image == null)
        return;

      final AppCompatImageView imageView = (AppCompatImageView) view;

      // The mode is applied before the tint list, so the colour blends with the mode from
      // getTintMode.
      if (this.tint != null) {
        ImageViewCompat.setImageTintMode(imageView, getTintMode());
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(this.tint));
      }

      try {
        // The callback runs asynchronously after Picasso finishes. The fade-in uses the image
        // view's context, falling back to the application context, and is skipped if neither
        // exists.
        new PackedFileLoader(image, AppContext.getContext()).load(MyApp.picassoInstance()).into(imageView, new Callback() {
          @Override
          public void onSuccess() {
            try {
              Context context = imageView.getContext();
              if (context == null)
                context = AppContext.getContext();
              if (context == null)
                return;
              final Animation anim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.fadein);
              imageView.startAnimation(anim);
            }
            catch (Exception e) {
              e.printStackTrace();
            }
          }
          @Override
          public void onError(Exception e) {
            e.printStackTrace();
          }
        });
      } catch (NullPointerException e) {
        LogHelper.warnFor(ImageWidget.this, "image not found " + image.getValue());
      }
    }
  }

  @Override
  public ImageWidget copy() {
    ImageWidget result = new ImageWidget(getAttributes());
    copyInto(result);
    return result;
  }

  /**
   * All six attribute fields are copied so the clone renders and acts the same way without reading
   * the attributes again.
   */
  protected void copyInto(ImageWidget other) {
    super.copyInto(other);
    other.source = source;
    other.clickAction = clickAction;
    other.tint = tint;
    other.tintMode = tintMode;
    other.locked = locked;
    other.zoomable = zoomable;
  }

  @Override
  public int getLayoutResId() {
    // A missing zoomable value counts as true, so the zoomable layout is the default.
    return StringUtils.orDefault(zoomable, true) ? R.layout.universal_imageview_zoomable : R.layout.universal_imageview;
  }

  /**
   * Maps the tint-mode text to a PorterDuff mode. Null or any unrecognised value gives MULTIPLY.
   */
  public android.graphics.PorterDuff.Mode getTintMode() {
    if (this.tintMode == null) {
      return android.graphics.PorterDuff.Mode.MULTIPLY;
    }

    switch (this.tintMode) {
      case "lighten":
        return android.graphics.PorterDuff.Mode.LIGHTEN;
      case "darken":
        return android.graphics.PorterDuff.Mode.DARKEN;
      case "screen":
        return android.graphics.PorterDuff.Mode.SCREEN;
      case "overlay":
        return android.graphics.PorterDuff.Mode.OVERLAY;
      case "multiply":
      default:
        return android.graphics.PorterDuff.Mode.MULTIPLY;

    }
  }

  public ImageWidget(ParamMap attributes) {
    super(attributes, null, "image", ViewType.IMAGE);
  }

  public ImageAsset getImage() {
    return findImage(this.source);
  }

  @Override
  public boolean isVisible() {
    // Visibility depends only on whether a click action is set.
    return StringUtils.isNotBlank(clickAction);
  }

  @Override
  public Action[] createItems(RunnerContext resources) {
    // Returns null, not an empty array, when there is no click action.
    return isVisible() ? new Action[]{ActionFactory.createGotoCard(this.clickAction, resources)} : null;
  }

}
