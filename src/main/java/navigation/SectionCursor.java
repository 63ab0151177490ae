/*
 * Moves through the course's sections and owns the CardCursor of the entered section, making a new
 * one on each enterSection. resumeSection picks the starting section from the initial CardPointer
 * destination, nextState maps each RunState to the next by delegating card and action states to
 * the CardCursor, and navigateTo turns a Destination into a pending section or a pending card. The
 * destination field carries the card target across a section change: enterSection passes it to the
 * new CardCursor and then clears it.
 */
package navigation;

import action.Card;
import action.Step;
import action.StepList;
import navigation.FlowRunner.RunState;
import app.util.StringUtils;
import ir.sybevio.root.ViewModelPackage.CardPointer;

public class SectionCursor extends Cursor2<Step> {
    private StepList sections;
    private Destination destination;
    private CardCursor cardCursor;

    public SectionCursor(RunnerContext runner, StepList sections, CardPointer pointer) {
        super(runner, sections.getItems());
        this.sections = sections;
        this.destination = pointer.createDataSource();
        this.cardCursor = null;
    }

    public void navigateTo(Destination dest) {
        // A null or empty target leaves both cursors unchanged.
        if ((dest == null) || dest.isComplete()) {
            return;
        }
        destination = dest;
        String sectionRef = dest.getSection();
        if (StringUtils.isEmpty(sectionRef)) {
            // With no section given, "next" or "prev" becomes the current card's next or previous
            // link; only a link that names a section, such as "chapter2/intro", replaces the
            // target, otherwise the keyword goes on to CardCursor.moveTo as a card name.
            if (dest.isNextCard() || dest.isPrevCard()) {
                String action = (dest.isNextCard()) ? cardCursor.resolveCurrent().getNext() : (dest.isPrevCard()) ? cardCursor.resolveCurrent().getPrevious() : null;
                if (StringUtils.isNotEmpty(action)) {
                    Destination destLegacy = new Destination(action);
                    if (StringUtils.isNotEmpty(destLegacy.getSection())) {
                        sectionRef = destLegacy.getSection();
                        dest = destLegacy;
                        destination = dest;
                    }
                }
            }
        }
        if (StringUtils.isNotEmpty(sectionRef)) {
            if (dest.isNextSection()) {
                pending = sections.next(current);
            } else if (dest.isPrevSection()) {
                pending = sections.previous(current);
            } else if (dest.isTopSection()) {
                pending = sections.get(0);
            } else {
                String mustContain = dest.getLastContainName();
                if (mustContain != null) {
                    // Searches backwards from the section before the current one for the nearest
                    // id containing the text; if none matches, pending keeps its earlier value.
                    Step iter = sections.previous(current);
                    while (iter != null) {
                        String sectionId = iter.getId();
                        if (StringUtils.isNotEmpty(sectionId) && sectionId.contains(mustContain)) {
                            pending = iter;
                            break;
                        }
                        iter = sections.previous(iter);
                    }
                } else if (dest.isLastCard()) {
                    // A stored value such as "s1/c4" selects section s1 and retargets the card to
                    // c4; an empty value leaves pending unchanged.
                    String last = context.getLastCardVar().getValueString();
                    if (StringUtils.isNotEmpty(last)) {
                        Destination lastDest = new Destination(last);
                        pending = sections.get(lastDest.getSection());
                        dest.setCard(lastDest.getCard());
                    }
                } else if (sections.containsKey(sectionRef)) {
                    pending = sections.get(sectionRef);
                }
            }
            // The section part is cleared so enterSection's moveTo sees only the card;
            // markFinished ends the current section's cards, so the machine reaches AFTER_SECTION,
            // where getSectionState finds this pending section instead of advancing.
            dest.setSection(null);
            if (cardCursor != null)
                cardCursor.markFinished();
        } else {
            if (StringUtils.isNotEmpty(dest.getCard())) {
                cardCursor.moveTo(dest);
            }
        }
    }

    /**
     * States not listed (NOT_STARTED, errors, SECTION_NOT_LOADED, END_OF_SECTIONS, IN_WAIT) come
     * back unchanged, so proceed makes no progress from them.
     */
    public RunState nextState(RunState from) {
        RunState next = from;
        switch (from) {
            case BEFORE_SECTION:
                next = enterSection();
                break;
            case BEFORE_CARD:
                next = cardCursor.startCard();
                break;
            case RUNNING:
                next = cardCursor.getActionCursor().nextActionState();
                break;
            case END_OF_ACTIONS:
                next = RunState.AFTER_CARD;
                break;
            case AFTER_CARD:
                next = cardCursor.prepareState();
                break;
            case END_OF_CARDS:
                next = RunState.AFTER_SECTION;
                break;
            case AFTER_SECTION:
                next = getSectionState();
        }
        return next;
    }

    public RunState getSectionState() {
        // Only with no section already chosen by navigateTo does it move to the section after the
        // current one.
        if (pending == null)
            advance();
        if (pending == null) {
            return RunState.END_OF_SECTIONS;
        } else {
            if (pending.hasLoad()) {
                return RunState.SECTION_NOT_LOADED;
            } else {
                return RunState.BEFORE_SECTION;
            }
        }
    }

    public RunState enterSection() {
        commit();
        if (current == null) {
            return RunState.SECTION_ERROR;
        } else {
            cardCursor = new CardCursor(context, current.getChildren());
            cardCursor.moveTo(destination);
            destination = null;
            return cardCursor.getState();
        }
    }

    /**
     * Starts at the first section unless the initial destination names one; if that lookup yields
     * null the result is SECTION_ERROR. destination is kept so enterSection can pass its card to
     * the new CardCursor.
     */
    public RunState resumeSection() {
        start();
        if ((destination != null) && StringUtils.isNotEmpty(destination.getSection())) {
            pending = sections.get(destination.getSection());
        }
        if (pending == null) {
            return RunState.SECTION_ERROR;
        } else if (pending.hasLoad()) {
            return RunState.SECTION_NOT_LOADED;
        }
        return RunState.BEFORE_SECTION;
    }

    public Card getCurrentCard() {
        if (cardCursor != null) {
            return cardCursor.resolveCurrent();
        }
        return null;
    }

    public CardCursor getCardCursor() {
        return cardCursor;
    }
}
