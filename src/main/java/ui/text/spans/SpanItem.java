/*
 * Base for formatting items that record a type and a start and end offset; each subclass turns
 * itself into a platform span on a buffer.
 */
package ui.text.spans;

import android.text.Spannable;

import ir.sybevio.inside.sharedlibs.widgets.TextViewEx;

public abstract class SpanItem {

	private int start,
			end;

	private SpanType type;

	protected SpanItem(SpanType tp, int st, int e) {
		start = st;
		end = e;

		type = tp;
	}

	public SpanItem self() {
		return this;
	}

	public int getEnd() {
		return end;
	}

	public int getStart() {
		return start;
	}

	public SpanType getType() {
		return type;
	}

	/**
	 * Implementations attach their span over getStart() to getEnd(), so both offsets must lie
	 * within the buffer.
	 */
	public abstract void apply(Spannable buf, TextViewEx viewEx);

	public enum SpanType {
		UNKNOWN,
		BACKGROUND,
		FOREGROUND,
		UNDERLINE,
		STRIKE,
		SIZE,
		BOLD,
		ITALIC,
		LEAD,
		BOLD_ITALIC,
		CENTER_ALIGN,
		NORMAL_ALIGN,
		OPPOSITE_ALIGN,
		FIXED_WIDTH,
		DROPPABLE,
		EDITABLE,
		ICON,
		FONT
	}
}
