/*
 * The Builder writes settings and the page listener into the view, so both must be set before
 * addMedia reads the thumbnail size, which is 100 without settings. Each thumbnail selects its own
 * index when tapped, and the first item added shows at once. setCurrentItem ignores an index out
 * of range and reports a valid one to the listener.
 */
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.veinhorn.scrollgalleryview.builder.GallerySettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ScrollGalleryView (com.veinhorn:scrollgalleryview, not on Maven Central): a large
 * image above a row of thumbnails; tapping a thumbnail shows it large. Only the members the
 * product page calls. Zoom (enableZoom) is taken and not offered.
 */
public class ScrollGalleryView extends LinearLayout {
    private final ImageView image;
    private final LinearLayout thumbnails;
    private final List<MediaInfo> media = new ArrayList<>();
    private GallerySettings settings;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int current = -1;

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        thumbnails = new LinearLayout(context);
        thumbnails.setGravity(Gravity.CENTER);
        scroll.addView(thumbnails);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static Builder from(ScrollGalleryView view) {
        return new Builder(view);
    }

    public static class Builder {
        private final ScrollGalleryView view;

        Builder(ScrollGalleryView view) {
            this.view = view;
        }

        public Builder settings(GallerySettings settings) {
            view.settings = settings;
            return this;
        }

        public Builder onPageChangeListener(ViewPager.OnPageChangeListener listener) {
            view.pageChangeListener = listener;
            return this;
        }

        public ScrollGalleryView build() {
            return view;
        }
    }

    public ScrollGalleryView clearGallery() {
        media.clear();
        thumbnails.removeAllViews();
        image.setImageDrawable(null);
        current = -1;
        return this;
    }

    public ScrollGalleryView addMedia(MediaInfo info) {
        final int position = media.size();
        media.add(info);
        int size = settings != null ? settings.getThumbnailSize() : 100;
        ImageView thumb = new ImageView(getContext());
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setOnClickListener(v -> setCurrentItem(position));
        thumbnails.addView(thumb, new LayoutParams(size, size));
        info.getLoader().preloadImage(getContext(), thumb, () -> { });
        if (current < 0) {
            setCurrentItem(0);
        }
        return this;
    }

    public ScrollGalleryView setCurrentItem(int position) {
        if (position < 0 || position >= media.size()) {
            return this;
        }
        current = position;
        media.get(position).getLoader().loadImage(getContext(), image, () -> { });
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
        return this;
    }
}
