/*
 * Builds a pooled queue event holding one play-sound action for a selectable range, from the range
 * owner's data source id and the range start as text.
 */
package app.event.action;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.action.Action;
import app.action.ActionFactory;
import app.model.SelectableRange;
import navigation.RunnerContext;

@Keep
public class PlayerEventFactory extends QueueActionEvent {
    public static QueueActionEvent createPlayerEvent(
        @NonNull SelectableRange range,
        @NonNull RunnerContext context
    ) {
        // The start is passed as decimal text, e.g. a start of 1200 becomes "1200". A range whose
        // owner or data source is null throws NullPointerException here.
        return QueueActionEvent.obtain(
            new Action[]{
                ActionFactory.createPlaySound(
                    context,
                    range.getOwner().getDataSource().getId(),
                    String.valueOf(range.getStart())
                )
            }
        );
    }
}
