/*
 * Builds a pooled queue event that stores the player id under the completion path and then goes to
 * the given card.
 */
package app.event.action;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.action.Action;
import app.action.ActionFactory;
import navigation.RunnerContext;

@Keep
public class CompletionEventFactory extends QueueActionEvent {

    public static QueueActionEvent createCompletionEvent(
        @NonNull String gotoCard,
        @NonNull String playerId,
        @NonNull RunnerContext context
    )
    {
        // The set action is placed before the goto in the array the event carries.
        return QueueActionEvent.obtain(
            new Action[]{ActionFactory.createSet(context, "@.events.player.completion.id", playerId), ActionFactory.createGoto(gotoCard, context)}
        );
    }
}
