/*
 * Wraps one config created in the constructor and writes each setter's value straight into it,
 * returning this for chaining. getConfig hands out that same instance, so setters called
 * afterwards still change a config already handed out.
 */
package gallery;

import androidx.fragment.app.w_2;

public class GalleryConfigBuilderImpl implements GalleryConfigBuilder {
    private GalleryConfig config;

    public GalleryConfigBuilderImpl() {
        config = new GalleryConfig();
    }

    @Override
    public GalleryConfig getConfig() {

        return config;
    }

    @Override
    public GalleryConfigBuilder setStartPosition(int position) {
        config.setStartPosition(position);
        return this;
    }

    @Override
    public GalleryConfigBuilder setLooping(boolean looping) {
        config.setLooping(looping);
        return this;
    }

    @Override
    public GalleryConfigBuilder setFragmentManager(w_2 fragmentManager) {
        config.setFragmentManager(fragmentManager);
        return this;
    }
}
