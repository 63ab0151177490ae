/*
 * Maps the item's type to a paragraph alignment and attaches an AlignmentSpan over the item's
 * range of the buffer.
 */
package ui.text.spans;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.AlignmentSpan;

import ir.sybevio.inside.sharedlibs.widgets.TextViewEx;

public class AlignmentItem extends SpanItem {
	public AlignmentItem(SpanType tp, int st, int end) {
		super(tp, st, end);
	}

	@Override
	public void apply(Spannable buf, TextViewEx viewEx) {
		// Any type other than CENTER_ALIGN or OPPOSITE_ALIGN, NORMAL_ALIGN included, keeps this
		// ALIGN_NORMAL default.
		Layout.Alignment al = Layout.Alignment.ALIGN_NORMAL;

		switch (getType()) {
			case CENTER_ALIGN:
				al = Layout.Alignment.ALIGN_CENTER;
				break;
			case OPPOSITE_ALIGN:
				al = Layout.Alignment.ALIGN_OPPOSITE;
				break;
		}

		buf.setSpan(new AlignmentSpan.Standard(al), getStart(), getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
