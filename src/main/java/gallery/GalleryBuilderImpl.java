/*
 * Collects a gallery config and a page-change listener, and applies them to the gallery passed in
 * at construction. build passes the config's start position, looping flag and fragment manager,
 * both click listeners, the page-change listener and the media list to the gallery in one call
 * chain. It returns the result of the last call. setConfig must come before build, because build
 * reads from config directly.
 */
package gallery;

import androidx.viewpager.widget.ViewPager;

import com.veinhorn.scrollgalleryview.ScrollGalleryView;

import resources2.Binding;

import java.util.ArrayList;
import java.util.List;

public class GalleryBuilderImpl implements GalleryBuilder {
    private ViewPager.j_2 pageChangeListener;
    private ScrollGalleryView gallery;
    private ScrollGalleryView.i_2 imageClickListener;
    private ScrollGalleryView.h_2 thumbnailClickListener;
    private GalleryConfig config;
    private List<Binding> mediaList;

    public GalleryBuilderImpl(ScrollGalleryView gallery) {
        this.gallery = gallery;
        // Starts empty, and nothing shown here adds to it.
        mediaList = new ArrayList<>();
    }


    @Override
    public ScrollGalleryView build() {

        return gallery
                .A(config.getStartPosition())
                .C(config.isLooping())
                .l(thumbnailClickListener)
                .m(imageClickListener)
                .z(config.getFragmentManager())
                .n(pageChangeListener)
                .j(mediaList);

    }

    @Override
    public GalleryBuilder setPageChangeListener(ViewPager.j_2 pageChangeListener) {

        this.pageChangeListener = pageChangeListener;
        return this;
    }

    @Override
    public GalleryBuilder setConfig(GalleryConfig config) {
        this.config = config;
        return this;
    }


}
