/*
 * Implemented by actions whose run() picks a target action, which getAction() then returns.
 */
package app.action;

public interface ActionProvider {
    public void run();

    public action.Action getAction();
}
