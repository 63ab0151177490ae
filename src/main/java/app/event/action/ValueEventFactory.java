/*
 * Builds a pooled queue event with one action that goes to the card named by an integer's decimal
 * text, e.g. 7 gives "7".
 */
package app.event.action;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.action.Action;
import app.action.ActionFactory;
import navigation.RunnerContext;

@Keep
public class ValueEventFactory extends QueueActionEvent
{

    public static QueueActionEvent createValueEvent( int value, @NonNull RunnerContext context)
    {
        return QueueActionEvent.obtain(new Action[]{ActionFactory.createGotoCard(String.valueOf(value), context)});
    }
}
