/*
 * Lets several click listeners share one view. attach keeps a single dispatcher in the view's tag
 * under R.id.multiple_on_click and installs it as the click listener the first time. Later calls
 * only add to it.
 */
package ui.binding;

import android.view.View;
import android.view.View.OnClickListener;

import ir.sybevio.root.R;

import java.util.ArrayList;

public class MultiClickListener implements View.OnClickListener {
	private OnClickListener first = null;
	private ArrayList<OnClickListener> others = null;

	private void addListener(OnClickListener listener) {
		// Adding the same listener twice is ignored: identity for first, equals for the list.
		if (first == listener) return;
		if (others != null && others.contains(listener)) return;
		if (first == null) first = listener;
		else {
			if (others == null) others = new ArrayList<>(1);
			others.add(listener);
		}
	}

	public static void attach(View view, OnClickListener listener) {
		Object existing = view.getTag(R.id.multiple_on_click);
		if (existing instanceof MultiClickListener) {
			((MultiClickListener) existing).addListener(listener);
		} else {
			MultiClickListener multi = new MultiClickListener();
			multi.addListener(listener);
			view.setTag(R.id.multiple_on_click, multi);
			view.setOnClickListener(multi);
		}
	}
	

	@Override
	public void onClick(View view) {
		// Calls first, then the rest in the order they were added.
		if (first != null) first.onClick(view);
		if (others != null) for (OnClickListener listener : others) listener.onClick(view);
	}
}
