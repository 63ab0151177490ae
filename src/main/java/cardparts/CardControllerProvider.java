package cardparts;

import app.cardcontroller.CardController;

/**
 * Gives the card controller of the card shown; the view tree builder's helpers reach it through
 * the card fragment.
 */
public interface CardControllerProvider {
    CardController getCardController();
}
