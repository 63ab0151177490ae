/*
 * An id-indexed list of cards, constructible only within this package.
 */
package action;

public class CardList extends ElementList<Card> {CardList() {}}
