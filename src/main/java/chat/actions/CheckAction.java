/*
 * Action named "check" that waits for a reply but isn't terminal, and starts disabled until
 * enabled.
 */
package chat.actions;

import navigation.RunnerContext;

public class CheckAction extends ChatAction {
    public CheckAction(RunnerContext settings) {
        this("بررسی پاسخ", settings);
    }

    public CheckAction(String label, RunnerContext settings) {
        super("check", label, settings);
        this.setEnabled(false);
    }

    @Override
    public boolean isWaitingForReply() {
        return true;
    }
}
