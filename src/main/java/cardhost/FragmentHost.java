package cardhost;

import android.os.Parcelable;

import app.cardcontroller.CardController;
import quiz.screen.DragArea;

/**
 * The screen that hosts the card fragments (ViewCard): it owns the card controller, shows the
 * card's title and step bar, keeps the menus' scroll states and asks for permissions.
 */
public interface FragmentHost {
    CardController getCardData();

    /**
     * Shows the step bar of the card; null hides it.
     */
    void showCard(DragArea card);

    void showMessage(String message);

    /**
     * The saved scroll state of the menu card "section/card", or null.
     */
    Parcelable getScrollState(String key);

    void requestPermission(String permission);
}
