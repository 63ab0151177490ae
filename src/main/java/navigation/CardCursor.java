/*
 * Steps through the cards of one section and, for each started card, builds a fresh ActionCursor
 * over its actions plus a new per-card variable cache. The cycle is prepareState to choose the
 * pending card, startCard to commit it and reach the first action state, and moveTo to jump by
 * Destination. Each new cache is seeded with the TransVarNames entries that hold a value in the
 * runner's shared variables. initDisplay builds the QuizPresenter whose dispatcher supplies the
 * ActionAvailability.
 */
package navigation;

import action.Card;
import action.CardList;
import app.action.GotoCardAction;
import app.profiling.Trace;
import app.util.LogHelper;
import app.util.StringUtils;
import app.view.RootLayout;
import variables.TransVarNames;
import cache.request.MemoryCache;
import cache.request.ResourceRequest;
import navigation.FlowRunner.RunState;
import quiz.screen.QuizPresenter;

public class CardCursor extends Cursor2<Card> {
    private QuizPresenter cardDisplay = null;
    private ActionCursor actionCursor;
    private boolean finished = false;
    private CardList cardList;
    private MemoryCache variables;

    public CardCursor(RunnerContext runner, CardList cardList) {
        super(runner, cardList.getItems());
        this.cardList = cardList;
        this.context = runner;
    }

    /**
     * Only requests with a non-empty string or indexed values are copied, so unset names stay
     * absent from dest.
     */
    private void copyTransVars(MemoryCache dest) {
        if (context == null)
            return;
        MemoryCache local = context.getVariables();
        if ((local == null) || (dest == null))
            return;
        for (String name : TransVarNames.NAMES) {
            ResourceRequest r = new ResourceRequest(local, name);
            r.load();
            if (StringUtils.isNotEmpty(r.getValueString()) || (r.getIndexedValues() != null)) {
                LogHelper.verbose("LIBERLOG_CardManager", "TransVar : " + r.toString());
                dest.put(r);
            }
        }
    }

    private void completeCard() {
        // Called by startCard before commit, so the card being left releases its content.
        if (current != null) current.releaseContent();
    }

    public void initDisplay() {
        if (current == null) return;
        RootLayout layout = current.getContent();
        if (layout == null) return;
        // A presenter is built only when the layout has a node or a menu item. Otherwise
        // cardDisplay keeps its previous value.
        if (((layout.getNodeIndex() != null) && (layout.getNodeIndex().hasItems())) || layout.getDecorationIndex().hasItems()) {
            Trace trace = new Trace("FragmentData").start();
            this.cardDisplay = new QuizPresenter(layout, current, context.getChannel());
            trace.stop();
        }
    }

    /**
     * Once markFinished is set this always returns END_OF_CARDS whatever is pending, which is how
     * a cross-section jump ends the current section.
     */
    public RunState prepareState() {
        if (finished)
            return RunState.END_OF_CARDS;
        if (pending == null) {
            advance();
        }
        if (pending == null)
            return RunState.END_OF_CARDS;
        return RunState.BEFORE_CARD;
    }

    /**
     * For an action list with actions, the restarted cursor commits the first one and returns
     * RUNNING; for an empty list it returns END_OF_ACTIONS.
     */
    public RunState startCard() {
        completeCard();
        commit();
        if (current == null) {
            return RunState.CARD_ERROR;
        } else {
            actionCursor = new ActionCursor(context, current.getActions());
            actionCursor.restart();
            variables = new MemoryCache();
            copyTransVars(variables);
            return actionCursor.nextActionState();
        }
    }

    public Card findNextCard(Destination dest) {
        Card card = GotoCardAction.resolveTarget(cardList, dest, current);
        if (card != null) {
            LogHelper.verbose("LIBERLOG_CardManager", "Next card will be : " + card.getId());
        }
        return card;
    }

    /**
     * A card name is resolved through GotoCardAction against the current card; if that fails
     * pending stays null and getState reports CARD_ERROR. Without a card name the cursor restarts
     * at the first card.
     */
    public void moveTo(Destination dest) {
        setPending(null);
        if ((dest != null) && StringUtils.isNotEmpty(dest.getCard())) {
            setPending(findNextCard(dest));
        } else {
            start();
        }
    }

    public ActionCursor getActionCursor() {
        return actionCursor;
    }

    public QuizPresenter getCardDisplay() {
        return cardDisplay;
    }

    public ActionAvailability getAvailability() {
        return (cardDisplay != null) ? cardDisplay.getDispatcher() : null;
    }

    /**
     * Meant to be read right after moveTo: BEFORE_CARD if a card is pending, otherwise CARD_ERROR.
     */
    public RunState getState() {
        return (pending != null) ? RunState.BEFORE_CARD : RunState.CARD_ERROR;
    }

    public MemoryCache getVariables() {
        return variables;
    }

    public void setCardDisplay(QuizPresenter cardDisplay) {
        this.cardDisplay = cardDisplay;
    }

    public void markFinished() {
        finished = true;
    }
}
