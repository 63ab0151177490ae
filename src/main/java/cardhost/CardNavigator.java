package cardhost;

/**
 * Hears that a drag on the card ended, after the card's answers were saved.
 */
public interface CardNavigator {
    void onCardDragEnded();
}
