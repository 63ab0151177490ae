package cardparts;

import app.cardcontroller.CardController;
import ui.binding.UpdateCallback;

import java.util.ArrayList;

/**
 * Keeps the card's live views, so they can all be updated with the card controller, until stop()
 * lets them go.
 */
public class ViewStyler {
    private final ArrayList<UpdateCallback> views = new ArrayList<>();

    public void register(UpdateCallback view) {
        if (view != null && !views.contains(view)) {
            views.add(view);
        }
    }

    public void update(CardController controller) {
        for (UpdateCallback view : views) {
            view.onUpdate(controller);
        }
    }

    public void stop() {
        views.clear();
    }
}
