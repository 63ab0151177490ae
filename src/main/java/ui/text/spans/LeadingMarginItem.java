/*
 * Indents every line of the paragraphs the item's range covers by a fixed margin when applied.
 */
package ui.text.spans;

import android.text.Spannable;
import android.text.style.LeadingMarginSpan;

import ir.sybevio.inside.sharedlibs.widgets.TextViewEx;

public class LeadingMarginItem extends SpanItem
{
    private int margin;
    public LeadingMarginItem(int st, int end, int m)
    {
        super(SpanType.LEAD, st, end);
        margin = m;
    }

    @Override
    public void apply(Spannable buf, TextViewEx viewEx)
    {
        // The single-argument Standard span uses the same margin, in pixels, for the first and the
        // following lines.
        buf.setSpan(new LeadingMarginSpan.Standard(margin), getStart(), getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
