/*
 * Contract for card screens that redraw their content on request.
 */
package app.ui.builder;

public interface CardScreen {
    void refresh();
}
