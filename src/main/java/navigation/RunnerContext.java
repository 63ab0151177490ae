/*
 * The view of the running flow handed to cursors and answer buttons: run state, shared and
 * per-card variables, current card and display, the event channel and the last-card variable, as
 * FlowRunner provides them.
 */
package navigation;

import action.Card;
import cache.request.MemoryCache;
import cache.request.ResourceRequest;
import livedata.events.SingleLiveEvent;
import navigation.FlowRunner.RunState;
import quiz.screen.QuizPresenter;

public interface RunnerContext {
    RunState getState();

    MemoryCache getVariables();

    MemoryCache getCardVariables();

    QuizPresenter getCardDisplay();

    Card getCurrentCard();

    SingleLiveEvent<Object> getChannel();

    ResourceRequest getLastCardVar();
}
