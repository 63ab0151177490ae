package com.veinhorn.scrollgalleryview;

import app.image.ImageLoader;

/**
 * Stand-in for ScrollGalleryView's MediaInfo (see ScrollGalleryView): one image and the loader
 * that shows it.
 */
public class MediaInfo {
    private final ImageLoader loader;

    private MediaInfo(ImageLoader loader) {
        this.loader = loader;
    }

    public static MediaInfo mediaLoader(ImageLoader loader) {
        return new MediaInfo(loader);
    }

    public ImageLoader getLoader() {
        return loader;
    }
}
