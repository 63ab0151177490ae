/*
 * Base cursor over a copied list that separates the item chosen next (pending) from the item in
 * use (current). start or setPending chooses, advance picks the item after current, and commit
 * moves pending into current and clears it. resolveCurrent tells callers which of the two matches
 * the runner's state.
 */
package navigation;

import action.Element;
import navigation.FlowRunner.RunState;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Cursor2<T extends Element> {
    protected List<T> items;
    protected T current = null;
    protected T pending = null;
    protected RunnerContext context;

    public Cursor2(RunnerContext context, List<T> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
        this.context = context;
    }

    /**
     * indexOf finds the first equal element, so duplicates resolve to their first position; null
     * when ref is absent or last.
     */
    private T nextAfter(T ref) {
        int pos = items.indexOf(ref);
        T next = null;
        if ((pos != -1) && (pos != items.size() - 1)) {
            next = items.get(pos + 1);
        }
        return next;
    }

    /**
     * In the section and card lead-in states the item about to be committed is pending, so that is
     * reported; once running, current is.
     */
    public T resolveCurrent() {
        if (context == null)
            return null;
        RunState state = context.getState();
        switch (state) {
            case NOT_STARTED:
                return null;
            case SECTION_ERROR:
            case SECTION_NOT_LOADED:
            case BEFORE_SECTION:
                return pending;
            case BEFORE_CARD:
            case CARD_ERROR:
                return pending;
            case RUNNING:
            case ACTION_ERROR:
                return current;
            case END_OF_ACTIONS:
                return current;
            case AFTER_CARD:
            case IN_WAIT:
            case AFTER_SECTION:
                return current;
        }
        return current;
    }

    protected void start() {
        pending = null;
        current = null;
        if (StringUtils.hasItems(items))
            pending = items.get(0);
    }

    /**
     * With current null, indexOf gives -1 and nextAfter returns null, so the first item can only
     * come from start or setPending.
     */
    public void advance() {
        if (isLast(current)) {
            pending = null;
        } else {
            pending = nextAfter(current);
        }
    }

    protected void commit() {
        current = pending;
        pending = null;
    }

    /**
     * For an empty list size - 1 is -1, the same as indexOf of any item, so every item (null
     * included) counts as last.
     */
    protected boolean isLast(T item) {
        return items.indexOf(item) == items.size() - 1;
    }

    protected void setPending(T pending) {
        this.pending = pending;
    }
}
