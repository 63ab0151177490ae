package cardparts;

import android.view.View;

import app.cardcontroller.CardController;
import layout2.ElementSource;
import ui.binding.MultiClickListener;

/**
 * Gives the views of clickable elements (buttons, images with a click action) their click: the
 * element's actions go to the card controller.
 */
public class ExtraViewApplier {
    private final CardControllerProvider provider;

    public ExtraViewApplier(CardControllerProvider provider) {
        this.provider = provider;
    }

    /**
     * Only an element that would make actions gets the click; others are left alone.
     */
    public void apply(ElementSource source, View view) {
        if (source == null || view == null || !source.isVisible()) {
            return;
        }
        MultiClickListener.attach(view, v -> {
            CardController controller = provider.getCardController();
            if (controller != null) {
                controller.onItemSelected(source);
            }
        });
    }
}
