/*
 * Attaches a fixed-width, underlined span that shows the covered text centered within that width.
 */
package ui.text.spans;

import android.text.Spannable;

import ir.sybevio.inside.sharedlibs.widgets.TextViewEx;

public class FixedWidthItem extends SpanItem {
	int width;
	public FixedWidthItem(int st, int e, int w) {
		super(SpanType.FIXED_WIDTH, st, e);
		width = w;
	}

	@Override
	public void apply(Spannable buf, TextViewEx viewEx) {
		// The stored width goes in as the span's textLength, so it sizes the span by letter count
		// rather than pixels.
		buf.setSpan(new CenteredTextSpan(width, true), getStart(), getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
