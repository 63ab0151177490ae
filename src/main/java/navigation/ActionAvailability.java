/*
 * Tracks which selectable ranges (triggers) are active for a position in a lesson and publishes
 * their names through LiveData. The constructor gathers every module's span list into one flat
 * trigger list and registers the same availableNames LiveData with each module. updateActive
 * selects the ranges containing a position and deselects the rest, while pin and unpin keep a
 * separate list of triggers that count as active whatever the position. The active list is pinned
 * triggers first, then selected ranges in module order, and each mutator pushes the new name list
 * to observers (updateActive only when a selection changed).
 */
package navigation;

import androidx.lifecycle.MutableLiveData;

import app.model.SelectableRange;
import app.model.SelectableRangeList;
import app.registry.ModuleList;
import app.util.StringUtils;
import app.view.TextItem;

import java.util.ArrayList;
import java.util.List;

public class ActionAvailability {
    private final List<SelectableRange> pinnedTriggers;
    private final List<SelectableRange> triggers;
    private final ModuleList lesson;

    public ActionAvailability(ModuleList lesson) {
        this.lesson = lesson;
        pinnedTriggers = new ArrayList<>();
        triggers = new ArrayList<>();
        for (TextItem module : lesson.getItems()) {
            SelectableRangeList list = module.buildSpanList();
            if (list != null)
                triggers.addAll(list);
            // availableNames is already set here even though it is declared further down, because
            // field initializers run before the constructor body.
            module.observeLines(availableNames);
        }
    }

    /**
     * Returns the first trigger in list order whose range contains pos, so where ranges overlap
     * the earliest module's range wins; null when none contains it.
     */
    public SelectableRange findTrigger(int pos) {
        for (SelectableRange r : triggers) {
            if (r.isInRange(pos)) {
                return r;
            }
        }
        return null;
    }

    public ArrayList<SelectableRange> getActiveTriggers() {
        ArrayList<SelectableRange> actives = new ArrayList<>(pinnedTriggers); // start with pinned triggers
        for (SelectableRange t : triggers) {
            if (t.isSelected())
                actives.add(t);
        }
        return actives;
    }

    public ArrayList<String> getActiveNames() {
        ArrayList<String> names = new ArrayList<>();
        for (SelectableRange t : getActiveTriggers()) {
            names.add(t.getName());
        }
        return names;
    }

    /**
     * Matches on owner equality plus page visibility for index, returning the first such trigger
     * in list order or null.
     */
    public SelectableRange findTriggerFor(TextItem module, int index) {
        for (SelectableRange r : triggers) {
            if (r.getOwner().equals(module) && r.isPageVisible(index)) {
                return r;
            }
        }
        return null;
    }

    private final MutableLiveData<ArrayList<String>> availableNames = new MutableLiveData<>();

    /**
     * Synchronized so concurrent calls do not interleave their select and deselect passes; altered
     * becomes true only when some range actually flips state.
     */
    public synchronized void updateActive(int pos) {
        boolean altered = false;
        for (SelectableRange r : triggers) {
            if (r.isInRange(pos)) {
                if (!r.isSelected()) {
                    r.select();
                    altered = true;
                }
            } else {
                if (r.isSelected()) {
                    r.deselect();
                    altered = true;
                }
            }
        }
        if (altered) {
            // LIVE change
            ArrayList<String> names = getActiveNames();
            // LiveData only accepts setValue on the main thread, so from any other thread
            // postValue queues the same list for delivery there.
            if (StringUtils.isMainThread())
                availableNames.setValue(names);
            else
                availableNames.postValue(names);
        }
    }

    public void unpin(String name) {
        for (SelectableRange x : pinnedTriggers) {
            if (x.getName().equals(name)) {
                // Leaving the loop straight after the remove avoids a
                // ConcurrentModificationException from continuing it.
                pinnedTriggers.remove(x);
                break;
            }
        }
        // The list is published even when no pinned trigger had this name.
        availableNames.postValue(getActiveNames());
    }


    /**
     * Observers see a pin or unpin as soon as it is made.
     */
    public void pin(String name) {
        // module with this name
        TextItem module = lesson.findModule(name);
        // prepare trigger
        SelectableRange pin = new SelectableRange(module, name);
        // Selected up front so the pin reports as active like a range that contains the position.
        pin.select();
        // contains relies on SelectableRange equality, so whether a second pin of the same name is
        // skipped depends on that method.
        if (!pinnedTriggers.contains(pin)) {
            pinnedTriggers.add(pin);
        }
        availableNames.postValue(getActiveNames());
    }
}
