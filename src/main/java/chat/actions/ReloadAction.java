/*
 * Terminal action named "reload" that keeps the default proceed button and does not wait for a
 * reply.
 */
package chat.actions;

import navigation.RunnerContext;

public class ReloadAction extends ChatAction{
    public ReloadAction(RunnerContext settings) {
        this("رفرش {fa-chevron-left}", settings);
    }

    public ReloadAction(String label, RunnerContext settings) {
        super("reload", label, settings);
    }

    @Override
    public boolean isTerminal() {
        return true;
    }
}
