/*
 * Maps BOLD, ITALIC or BOLD_ITALIC to a typeface style and attaches a StyleSpan over the item's
 * range.
 */
package ui.text.spans;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;

import ir.sybevio.inside.sharedlibs.widgets.TextViewEx;

public class StyleSpanItem extends SpanItem {

	public StyleSpanItem(SpanType tp, int st, int ed) {
		super(tp, st, ed);
	}

	@Override
	public void apply(Spannable buf, TextViewEx viewEx) {
		// Any other type leaves Typeface.NORMAL, which adds no style to the range.
		int stl = Typeface.NORMAL;

		switch (getType()) {
			case BOLD:
				stl = Typeface.BOLD;
				break;
			case ITALIC:
				stl = Typeface.ITALIC;
				break;
			case BOLD_ITALIC:
				stl = Typeface.BOLD_ITALIC;
				break;
		}

		buf.setSpan(new StyleSpan(stl), getStart(), getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
