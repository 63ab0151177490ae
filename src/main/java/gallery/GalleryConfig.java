/*
 * Plain holder for the fragment manager, start position and looping flag that the gallery builder
 * reads. Until set, the start position is 0 and looping is false.
 */
package gallery;

import androidx.fragment.app.w_2;

public class GalleryConfig {
    private w_2 fragmentManager;
    private int startPosition;
    private boolean looping;


    /**
     * Returns a builder that already has the fragment manager in place. The config itself is
     * reached through the builder's getConfig.
     */
    public static GalleryConfigBuilder create(w_2 supportFragmentManager) {
        GalleryConfigBuilder galleryConfigBuilder = new GalleryConfigBuilderImpl();
        galleryConfigBuilder.setFragmentManager(supportFragmentManager);
        return galleryConfigBuilder;
    }

    public w_2 getFragmentManager() {
        return fragmentManager;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public boolean isLooping() {
        return looping;
    }


    public void setFragmentManager(w_2 fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }
}
