/*
 * Exposes the protected ChatAction constructor with a caller-chosen name and label.
 */
package chat.actions;

import navigation.RunnerContext;

public class GenericAction extends ChatAction {
    public GenericAction(String name, String label, RunnerContext settings) {
        super(name, label, settings);
    }
}
