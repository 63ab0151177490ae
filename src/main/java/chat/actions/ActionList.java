/*
 * Keeps an ordered list of ChatAction and replaces a random version number on every overridden
 * mutating call. A holder can compare getVersion with a value saved earlier to tell whether the
 * list, or its actions' enabled flags, were touched. Null actions are refused by both
 * single-element add methods, and findByName returns the first action whose name matches.
 */
package chat.actions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Random;
import java.util.function.Predicate;

public class ActionList extends ArrayList<ChatAction> {
    // region Members
    // Random value renewed on every change
    private long version;
    // endregion

    // region ctor
    public ActionList() {
        // Gives a new list a version at once, so getVersion always has a value to return.
        this.updateVersion();
    }
    // endregion

    private void setAllEnabled(boolean enabled) {
        // Changes each action's own enabled flag; the list's structure stays the same, yet the
        // version still changes so holders notice.
        for (ChatAction action : this) {
            action.setEnabled(enabled);
        }

        updateVersion();
    }

    public void disableAll() {
        setAllEnabled(false);
    }

    public void enableAll(){
        setAllEnabled(true);
    }

    // region Method

    // region Overrides
    @Override
    public boolean addAll(Collection<? extends ChatAction> collection) {
        updateVersion();
        return super.addAll(collection);
    }

    @Override
    public void add(int index, ChatAction element) {
        // A null element is ignored, and in that case the version is left unchanged.
        if(null == element) return;
        super.add(index, element);
        updateVersion();
    }

    @Override
    public boolean add(ChatAction b) {
        updateVersion();
        // The version changes first, even when b is null and false is returned.
        return b != null && super.add(b);
    }

    // region Find
    public ChatAction findByName(String name) {
        // Null or empty names return null without scanning; duplicate names resolve to the
        // earliest match in list order.
        if (null == name || name.length() == 0)
            return null;

        if (this.size() > 0) {
            for (ChatAction b : this) {
                if (name.equals(b.getName())) {
                    return b;
                }
            }
        }

        return null;
    }
    // endregion

    @Override
    public ChatAction remove(int index) {
        updateVersion();
        return super.remove(index);
    }

    @Override
    public ChatAction set(int index, ChatAction element) {
        updateVersion();
        return super.set(index, element);
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        updateVersion();
        super.removeRange(fromIndex, toIndex);
    }

    @Override
    public boolean remove(Object o) {
        updateVersion();
        return super.remove(o);
    }

    @Override
    public boolean addAll(int index, Collection<? extends ChatAction> c) {
        updateVersion();
        return super.addAll(index, c);
    }

    @Override
    public void clear() {
        updateVersion();
        super.clear();
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        updateVersion();
        return super.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        updateVersion();
        return super.retainAll(c);
    }

    @Override
    public boolean removeIf(Predicate<? super ChatAction> filter) {
        updateVersion();
        return super.removeIf(filter);
    }

    @Override
    public void sort(Comparator<? super ChatAction> c) {
        updateVersion();
        super.sort(c);
    }
    // endregion

    // region Misc
    public long getVersion() {
        return this.version;
    }

    /**
     * Versions are random, not increasing: compare them only for inequality, never for order.
     */
    public void updateVersion() {
        Random rand = new Random();
        this.version = rand.nextLong();
    }
    // endregion
    // endregion
}
