/*
 * Builds a pooled queue event that stores the player id under the recorder's correct path and then
 * goes to the given card.
 */
package app.event.action;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.action.Action;
import app.action.ActionFactory;
import navigation.RunnerContext;

@Keep
public class CorrectEventFactory extends QueueActionEvent {

    public static QueueActionEvent createCorrectEvent(
        @NonNull String gotoCard,
        @NonNull String playerId,
        @NonNull RunnerContext context
    )
    {
        // The set action is placed before the goto in the array the event carries.
        return QueueActionEvent.obtain(
            new Action[]{ActionFactory.createSet(context, "@.events.recorder.correct.id", playerId), ActionFactory.createGoto(gotoCard, context)}
        );
    }
}
