/*
 * Loads one image URL into an ImageView through the app's shared Picasso instance, showing an
 * animated placeholder until it arrives, and reports success through ImageLoader.LoadCallback.
 */
package app.resources2;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

import app.image.ImageLoader;

import ir.sybevio.root.MyApp;
import ir.sybevio.root.R;


public class PicassoImageLoader implements ImageLoader {
	private Integer height;
	private String url;
	private Integer width;

	public PicassoImageLoader(String url) {
		super();
		this.url = url;
	}

	@Override
	public void loadImage(Context context, ImageView imageView, ImageLoader.LoadCallback callback) {
		MyApp.picassoInstance()
				.load(this.url)
				.placeholder(R.drawable.animated_placeholder)
				.into(imageView, new PicassoCallbackAdapter(callback));
	}

	@Override
	public void preloadImage(Context context, ImageView imageView, ImageLoader.LoadCallback callback) {
		// Resizes to width by height, using 100 for either one that is null, and then
		// centre-crops; for example, width 300 with a null height gives 300 by 100.
		MyApp.picassoInstance()
				.load(this.url)
				.resize((this.width == null ? 100 : this.width.intValue()), (this.height == null ? 100 : this.height.intValue()))
				.placeholder(R.drawable.animated_placeholder)
				.centerCrop()
				.into(imageView, new PicassoCallbackAdapter(callback));
	}

	private static class PicassoCallbackAdapter implements Callback {
		private final ImageLoader.LoadCallback callback;

		public PicassoCallbackAdapter(ImageLoader.LoadCallback callback) {
			super();
			this.callback = callback;
		}

		@Override
		public void onError(Exception e) {
			e.printStackTrace();
		}

		@Override
		public void onSuccess() {
			// callback is used without a null check, so a non-null LoadCallback must be passed in.
			this.callback.onLoaded();
		}
	}
}
