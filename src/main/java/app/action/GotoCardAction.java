package app.action;

import action.Action.ActionType;
import action.Card;
import action.CardList;
import app.util.StringUtils;
import navigation.Destination;
import navigation.RunnerContext;

/**
 * Realise goto action type
 */
public class GotoCardAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_GOTO_CARD;

    private Destination card;

    public GotoCardAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }

    /**
     * Definition of destination card by link
     * @param cards card list
     * @param link link value
     * @param current current card
     * @return target card
     */
    public static Card resolveTarget(CardList cards, Destination link, Card current) {
        // "next" and "prev" follow the current card's explicit link when one is set, otherwise
        // list order. A card name wins over a number. A numeric string is used as an index only
        // when no card has that key. Negative, unparseable or too large values give null.
        String target;

        if (cards == null || link == null || !StringUtils.isNotEmpty(link.getCard()))
            return null;

        target = link.getCard();

        // With a null current card, "next", "prev" and "self" fall through to lookup by name.
        if ("next".equals(target) && current != null) {
            target = current.getNext();
            return StringUtils.isNotEmpty(target) ? cards.get(target) : cards.next(current);
        } else if ("prev".equals(target) && current != null) {
            target = current.getPrevious();
            return StringUtils.isNotEmpty(target) ? cards.get(target) : cards.previous(current);
        } else if ("self".equals(target) && current != null) {
            return current;
        } else if (cards.containsKey(target)) {
            return cards.get(target);
        } else {
            Integer id = StringUtils.parseIntegerOrDefault(target, null);
            if (id != null && id >= 0 && id < cards.size())
                return cards.get(id);
        }

        return null;
    }

    @Override
    public void run() {
        String to;
        super.run();

        to = current.getAttributeValue("to");
        // "to" takes precedence, and "value" is accepted in its place.
        if (StringUtils.isEmpty(to)) to = current.getAttributeValue("value");

        card = new Destination(to);
    }

    public Destination getCard() {
        return card;
    }
}
