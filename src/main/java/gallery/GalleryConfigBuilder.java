/*
 * Fluent setters for the three gallery settings, plus access to the config being filled.
 */
package gallery;

import androidx.fragment.app.w_2;

public interface GalleryConfigBuilder {
    GalleryConfig getConfig();

    GalleryConfigBuilder setStartPosition(int position);

    GalleryConfigBuilder setLooping(boolean looping);

    GalleryConfigBuilder setFragmentManager(w_2 fragmentManager);
}
