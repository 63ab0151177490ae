/*
 * Single-method callback that receives a CardController on each update.
 */
package ui.binding;

import app.cardcontroller.CardController;

public interface UpdateCallback {
    void onUpdate(CardController cardController);
}
