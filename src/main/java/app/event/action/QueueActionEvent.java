/*
 * Event carrying an array of actions, reported as QUEUE_ACTION_EVENT, backed by one synchronized
 * pool of up to five instances. Factories call obtain, which reuses a released instance by
 * overwriting its actions or else builds a new one. recycle hands an instance back for later
 * reuse.
 */
package app.event.action;

import androidx.annotation.Keep;
import androidx.core.util.Pools;

import app.action.Action;
import app.event.ActionEvent;
import app.event.EventType;

@Keep
public class QueueActionEvent implements ActionEvent {
    /**
     * Shared by all factory subclasses; synchronization lets obtain and recycle run on different
     * threads.
     */
    private static final Pools.SynchronizedPool<QueueActionEvent> pool = new Pools.SynchronizedPool<>(5);
    private Action[] actions;

    public QueueActionEvent(Action[] actions) {
        this.actions = actions;
    }

    // Reuses a recycled instance when one is available
    protected static QueueActionEvent obtain(Action[] actions) {
        QueueActionEvent event = pool.acquire();
        if (event != null) {
            return event.withActions(actions);
        }
        return new QueueActionEvent(actions);
    }

    protected QueueActionEvent() {
    }

    @Override
    public EventType getEventType() {
        return EventType.QUEUE_ACTION_EVENT;
    }

    public Action[] getActions() {
        return this.actions;
    }

    /**
     * The actions stay in place until the next obtain overwrites them. If five instances are
     * already pooled, this one is dropped; releasing an instance that is still in the pool throws
     * IllegalStateException.
     */
    public void recycle() {
        pool.release(this);
    }

    public QueueActionEvent withActions(Action [] actions)
    {
        this.actions = actions;
        return this;
    }
}
