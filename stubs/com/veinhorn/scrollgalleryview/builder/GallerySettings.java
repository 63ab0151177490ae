package com.veinhorn.scrollgalleryview.builder;

import androidx.fragment.app.FragmentManager;

/**
 * Stand-in for ScrollGalleryView's GallerySettings (see ScrollGalleryView): thumbnail size in
 * pixels and the zoom flag.
 */
public class GallerySettings {
    private int thumbnailSize = 100;
    private boolean zoomEnabled;

    /** The fragment manager is not needed: the stand-in shows its images in plain views. */
    public static Builder from(FragmentManager fragmentManager) {
        return new Builder(new GallerySettings());
    }

    public int getThumbnailSize() {
        return thumbnailSize;
    }

    public static class Builder {
        private final GallerySettings settings;

        Builder(GallerySettings settings) {
            this.settings = settings;
        }

        public Builder thumbnailSize(int size) {
            settings.thumbnailSize = size;
            return this;
        }

        public Builder enableZoom(boolean enabled) {
            settings.zoomEnabled = enabled;
            return this;
        }

        public GallerySettings build() {
            return settings;
        }
    }
}
