/*
 * Terminal action named "buy" that waits for a reply and starts disabled, so isAvailable is false
 * until setEnabled(true) or enableAll.
 */
package chat.actions;

import navigation.RunnerContext;

public class BuyAction extends ChatAction {
    public BuyAction(RunnerContext settings) {
        this("خرید {md-shopping-cart}", settings);
    }

    public BuyAction(String label, RunnerContext settings) {
        super("buy", label, settings);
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
