/*
 * Base for chat actions: holds an identifying name, a label, a step, and visibility and enabled
 * flags, and hands its RunnerContext to the buttons it builds. Subclasses change behavior by
 * overriding getButtons, getLabel, isTerminal and isWaitingForReply. By default there is one
 * proceed button and the Persian font role, and the action is neither terminal nor waiting for a
 * reply.
 */
package chat.actions;

import app.action.Action;
import app.action.ActionFactory;
import app.action.ProceedAction;
import app.settings.AppSettings;
import navigation.RunnerContext;

public class ChatAction {
    // region Members
    private final String name;
    private final String label;
    /**
     * Starts at 1 and is changed only by setStep.
     */
    private int step = 1;
    private boolean visible = true;
    private boolean enabled = true;
    private RunnerContext settings;
    // endregion

    // region Ctor
    protected ChatAction(String name, String label, RunnerContext settings) {
        this.name = name;
        this.label = label;
        this.settings = settings;
    }
    // endregion

    public void hide() {
        this.setVisible(false);
    }

    public Action[] getButtons(){
        return new Action[] {
         new ProceedAction(ActionFactory.PROCEED, getSettings())
        };
    }

    public AppSettings.FontRole getLanguage() {
        return AppSettings.FontRole.PERSIAN;
    }

    // region Getters/Setters
    public String getName() {
        return name;
    }

    protected RunnerContext getSettings() {
        return settings;
    }

    public String getLabel() {
        return label;
    }

    public int getStep() {
        return step;
    }

    public boolean isTerminal() {
        return false;
    }

    public boolean isWaitingForReply() {
        return false;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStep(int step) { this.step = step; }

    /**
     * Both flags must be true; hide and setEnabled(false) each make an action unavailable.
     */
    public boolean isAvailable(){
        return visible && enabled;
    }
    // endregion
}
