/*
 * Action named "continue", available from creation, that waits for a reply and keeps the default
 * proceed button.
 */
package chat.actions;

import navigation.RunnerContext;

public class ContinueAction extends ChatAction{
    public ContinueAction(RunnerContext settings) {
        this("ادامه", settings);
    }

    public ContinueAction(String label, RunnerContext settings) {
        super("continue", label, settings);
    }

    @Override
    public boolean isWaitingForReply() {
        return true;
    }
}
