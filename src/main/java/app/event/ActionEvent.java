package app.event;

/**
 * An event handed to the card controller; its type tells the controller how to handle it.
 */
public interface ActionEvent {
    EventType getEventType();
}
