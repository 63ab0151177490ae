/*
 * Receives a bitmap from a Picasso load and sets it as the background of a view, repeated in both
 * directions so that it tiles.
 */
package app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

/**
 *
 * Special Target for loading images so that they will be used as tiled backgrounds
 */

public class ImageBackgroundTarget implements Target {

    /**
     * Held weakly so that a pending load does not keep the view alive; it stays null when the
     * constructor is given a null view.
     */
    private WeakReference<View> viewRef;

    public ImageBackgroundTarget(View view) {
        if (view != null)
            this.viewRef = new WeakReference<>(view);
    }


        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // If the view was collected, was never given, or has no context, the bitmap is dropped
            // and the background stays as it was.
            View view = this.viewRef == null ? null : this.viewRef.get();
            if (view == null)
                return;
            Context context = view.getContext();
            if (context == null)
                return;
            Drawable backgroundDrawable = new BitmapDrawable(context.getResources(), bitmap);
        // Set the background in tiled mode
        ((BitmapDrawable) backgroundDrawable).setTileModeXY(Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT);
        view.setBackground(backgroundDrawable);
        }

        /**
         * Failures and the placeholder are ignored, so the current background stays unchanged.
         */
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
