/*
 * Terminal action named "addtobox" that waits for a reply; it starts disabled, so isAvailable
 * stays false until it is enabled.
 */
package chat.actions;

import navigation.RunnerContext;

public class AddToBoxAction extends ChatAction {
    public AddToBoxAction(RunnerContext settings) {
        this("افزودن به جعبه", settings);
    }

    public AddToBoxAction(String label, RunnerContext settings) {
        super("addtobox", label, settings);
        this.setEnabled(false);
    }

    @Override
    public boolean isTerminal() {
        return true;
    }

    @Override
    public boolean isWaitingForReply() {
        return true;
    }
}
