package cardparts;

import android.widget.ImageView;

import app.view.ImageWidget;

import java.util.ArrayList;

/**
 * Keeps the card's image elements with their views; reload() loads each image into its view
 * again.
 */
public class ImageLoader {
    private final ArrayList<ImageWidget> images = new ArrayList<>();
    private final ArrayList<ImageView> views = new ArrayList<>();

    public ImageLoader(CardControllerProvider provider) {
    }

    /**
     * The element has already loaded its image when the view was set up; it is kept for reload().
     */
    public void load(ImageWidget image, ImageView view) {
        images.add(image);
        views.add(view);
    }

    public int size() {
        return images.size();
    }

    public void reload() {
        for (int i = 0; i < images.size(); i++) {
            images.get(i).applyViewSettings(views.get(i));
        }
    }
}
