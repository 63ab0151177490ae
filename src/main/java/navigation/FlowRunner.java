/*
 * Drives a course as a state machine over sections, cards and actions, and is the RunnerContext
 * every cursor shares. start positions the SectionCursor; each proceed then hands the current
 * RunState to SectionCursor.nextState for the next one. prepareAction builds an executable action
 * only while RUNNING, and runNavigation applies actions that redirect the cursors. The runner owns
 * the shared variable cache, including "@.cards.last", which holds the card left by the latest
 * goto so "$last_card" targets can return to it.
 */
package navigation;

import action.Action;
import action.BundlePaths;
import action.Card;
import action.Step;
import app.action.ActionFactory;
import app.action.ActionProvider;
import app.action.GotoCardAction;
import app.util.LogHelper;
import cache.request.MemoryCache;
import cache.request.ResourceRequest;
import livedata.events.SingleLiveEvent;
import quiz.screen.QuizPresenter;
import ir.sybevio.root.ViewModelPackage.CardPointer;

public class FlowRunner implements RunnerContext {
    public enum RunState {
        NOT_STARTED, SECTION_ERROR, SECTION_NOT_LOADED, BEFORE_SECTION, AFTER_SECTION, END_OF_SECTIONS,
        CARD_ERROR, BEFORE_CARD, AFTER_CARD, END_OF_CARDS,
        ACTION_ERROR, RUNNING, END_OF_ACTIONS, IN_WAIT;
    }

    private RunState state;
    private final MemoryCache variables = new MemoryCache();
    private ResourceRequest lastCardVar;
    private final SingleLiveEvent<Object> channel;
    private SectionCursor sectionCursor;
    private final BundlePaths course;

    public FlowRunner(BundlePaths course, CardPointer dest, SingleLiveEvent<Object> channel) {
        this.state = RunState.NOT_STARTED;
        this.course = course;
        this.channel = channel;
        // Set to "" at construction, so a last-card target has nowhere to go before the first
        // goto.
        this.lastCardVar = new ResourceRequest(variables, "@.cards.last");
        this.lastCardVar.setValue("").save();
        this.sectionCursor = new SectionCursor(this, course.getBundle().getSections(), dest);
    }

    @Override
    public QuizPresenter getCardDisplay() {
        try {
            // A NullPointerException here means no section has been entered yet, so there is no
            // card cursor; null is returned.
            return sectionCursor.getCardCursor().getCardDisplay();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            return null;
        }
    }

    public void prepareSection() {
        // Only a section with no pending load moves to BEFORE_SECTION; otherwise the state becomes
        // SECTION_ERROR.
        if (!getSection().hasLoad()) {
            this.state = RunState.BEFORE_SECTION;
        } else {
            this.state = RunState.SECTION_ERROR;
        }
    }

    public app.action.Action prepareAction() {
        LogHelper.verbose("LIBERLOG_Runner", "Prepare action");
        if (state == RunState.RUNNING)
            return ActionFactory.createAction(getCurrentAction(), this);
        else
            return null;
    }

    public void proceed() {
        LogHelper.verbose("LIBERLOG_Runner", "proceed from " + getState().toString());
        state = sectionCursor.nextState(getState());
    }

    public void runNavigation(app.action.Action nav) {
        LogHelper.verbose("LIBERLOG_Runner", "Run navigational action");
        if (nav == null)
            return;
        // Provider actions only retarget the ActionCursor; a goto-card action retargets the
        // section cursor, ends the card's actions and stores the name of the card being left.
        if (nav instanceof ActionProvider) {
            getActionCursor().applyAction(((ActionProvider) nav));
        } else if (nav.getType() == Action.ActionType.ACTION_GOTO_CARD) {
            Card card = getCurrentCard();
            // An empty string is stored when no card is current.
            String currentName = (card != null) ? card.getSourceName() : "";
            nav.run();
            getSectionCursor().navigateTo(((GotoCardAction) nav).getCard());
            // Forcing END_OF_ACTIONS makes the following proceed calls go to AFTER_CARD and then
            // prepareState, which picks up the card pending from navigateTo, or END_OF_CARDS after
            // a section jump.
            state = RunState.END_OF_ACTIONS;
            lastCardVar.setValue(currentName).save();
        }
    }

    public void setCardDisplay(QuizPresenter qp) {
        try {
            sectionCursor.getCardCursor().setCardDisplay(qp);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    public RunState start() {
        LogHelper.verbose("LIBERLOG_Runner", "Runner started");
        this.state = sectionCursor.resumeSection();
        return state;
    }




    @Override
    public RunState getState() {
        return state;
    }

    @Override
    public MemoryCache getVariables() {
        return variables;
    }

    /**
     * Any exception, including the lack of a card cursor before the first section, yields null.
     */
    @Override
    public MemoryCache getCardVariables() {
        try {
            return getSectionCursor().getCardCursor().getVariables();
        } catch (Exception x) {
            return null;
        }
    }

    @Override
    public Card getCurrentCard() {
        return (sectionCursor != null) ? sectionCursor.getCurrentCard() : null;
    }

    @Override
    public SingleLiveEvent<Object> getChannel() {
        return channel;
    }

    @Override
    public ResourceRequest getLastCardVar() {
        return lastCardVar;
    }

    /**
     * Needs an entered section, since the card cursor is created only in
     * SectionCursor.enterSection.
     */
    public ActionCursor getActionCursor() {
        return sectionCursor.getCardCursor().getActionCursor();
    }

    public Step getSection() {
        return sectionCursor.resolveCurrent();
    }

    public Action getCurrentAction() {
        return getActionCursor().resolveCurrent();
    }

    public ActionAvailability getAvailability() {
        return sectionCursor.getCardCursor().getAvailability();
    }

    public SectionCursor getSectionCursor() {
        return sectionCursor;
    }

    /**
     * For a card's debug view: the run state and the current "section/card".
     */
    public String getDebugState() {
        return state + " " + CardPointer.combineIds(getSection(), getCurrentCard());
    }

    /**
     * The card whose files the debug view reads.
     */
    public Card getSnapshot() {
        return getCurrentCard();
    }
}
