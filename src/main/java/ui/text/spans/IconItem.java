/*
 * Replaces the item's range with a single glyph drawn from a given typeface, optionally in a given
 * color.
 */
package ui.text.spans;

import android.graphics.Typeface;
import android.text.Spannable;

import ir.sybevio.inside.sharedlibs.widgets.TextViewEx;

public class IconItem extends SpanItem {

	private String text;
	private Typeface typeface;
	private Integer color;

	public IconItem(int st, int end, String pText, Typeface typeFace, Integer color) {
		super(SpanType.ICON, st, end);

		this.text = pText;
		this.typeface = typeFace;
		this.color = color;
	}

	@Override
	public void apply(Spannable buf, TextViewEx viewEx) {
		// A null color becomes Integer.MAX_VALUE, which IconTextSpan treats as keeping the paint's
		// own color; a scale of 1 with size 0 keeps the paint's size, and the glyph is not rotated
		// and sits bottom-aligned.
		IconTextSpan iTs = new IconTextSpan(
				typeface, text, 0, 1f, (color != null ? color : Integer.MAX_VALUE), false, true);

		buf.setSpan(iTs, getStart(), getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
