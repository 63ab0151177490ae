package app.resources2;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import app.image.ImageLoader;

import ir.sybevio.root.R;

import loading.ImageCallback;

/**
 * Loads the image at url through Picasso, showing the animated placeholder while it loads.
 */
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
		Picasso.get()
				.load(this.url)
				.l(R.drawable.animated_placeholder)
				.into(imageView, new PicassoCallbackAdapter(callback));
	}

	@Override
	public void preloadImage(Context context, ImageView imageView, ImageLoader.LoadCallback callback) {
		Picasso.get()
				.load(this.url)
				.m((this.width == null ? 100 : this.width.intValue()), (this.height == null ? 100 : this.height.intValue()))
				.l(R.drawable.animated_placeholder)
				.b()
				.into(imageView, new PicassoCallbackAdapter(callback));
	}

	/**
	 * Success is forwarded to onLoaded. Errors are only printed, so the callback never hears of a
	 * failure.
	 */
	private static class PicassoCallbackAdapter implements ImageCallback {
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
			this.callback.onLoaded();
		}
	}
}
