/*
 * Fluent builder contract for a ScrollGalleryView: it takes a gallery config and a page-change
 * listener, then build returns the configured gallery.
 */
package gallery;

import androidx.viewpager.widget.ViewPager;

import com.veinhorn.scrollgalleryview.ScrollGalleryView;

public interface GalleryBuilder {
    GalleryBuilder setConfig(GalleryConfig config);

    GalleryBuilder setPageChangeListener(ViewPager.j_2 pageChangeListener);

    ScrollGalleryView build();

}
