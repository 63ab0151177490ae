package app.event;

public enum EventType {
    /** Carries actions for the looper's queue (QueueActionEvent). */
    QUEUE_ACTION_EVENT
}
