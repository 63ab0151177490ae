/*
 * Stores each added action in the inherited list and also under an integer key, so callers can map
 * an action to its key and back.
 */
package action;

import android.util.SparseArray;

public class ActionList extends ElementList<Action> {
	
	private int nextKey = 0;
	private SparseArray<Action> actionsByKey = new SparseArray<>();
	
	
	@Override
	public void add(Action e) {
		super.add(e);
		// Incrementing before appending makes keys start at 1 and only rise, which keeps append
		// ordered and lets getByKey treat 0 as absent.
		nextKey ++;
		actionsByKey.append(nextKey, e);
	}
	
	public void addAll(ActionList el) {
		if (el==null)
			return;
		for (Action e: el.getItems()) {
			this.add(e);
		}
	}
	
	// Returns the key under which the action was added, or -1 if absent
	public int indexOf(Action a) {
		int n = actionsByKey.indexOfValue(a);
		return n >= 0 ? actionsByKey.keyAt(n) : -1;
	}

	public Action getByKey(int key) {
		return key>0 ? actionsByKey.get(key) : null;
	}
}
