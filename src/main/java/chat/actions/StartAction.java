/*
 * Action named "start" with a default Persian label and every base behavior unchanged.
 */
package chat.actions;

import navigation.RunnerContext;

public class StartAction extends ChatAction{
    public StartAction(RunnerContext settings) {
        this("شروع", settings);
    }

    public StartAction(String label, RunnerContext settings) {
        super("start", label, settings);
    }
}
