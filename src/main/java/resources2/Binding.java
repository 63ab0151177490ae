/*
 * Pairs a name with an ImageLoader. of builds one through the private constructor with only the
 * loader set, so the name stays null.
 */
package resources2;

import app.image.ImageLoader;

public class Binding {
    private String      name;
    private ImageLoader item;

    private Binding() {
    }

    public static Binding of(ImageLoader img) {
        return new Binding().setItem(img);
    }

    public String getName() {
        return name;
    }

    public ImageLoader getItem() {
        return item;
    }

    public Binding setItem(ImageLoader item) {
        this.item = item;
        return this;
    }
}
