/*
 * Scales the text size of the item's range by the stored proportion when applied, for example 1.5
 * for 150 percent.
 */
package ui.text.spans;

import android.text.Spannable;
import android.text.style.RelativeSizeSpan;

import ir.sybevio.inside.sharedlibs.widgets.TextViewEx;

public class RelativeSizeItem extends FloatSpanItem
{
    public RelativeSizeItem(int st, int ed, float sz)
    {
        super(SpanType.SIZE, st, ed, sz);
    }

    @Override
    public void apply(Spannable buf, TextViewEx viewEx)
    {
        buf.setSpan(new RelativeSizeSpan(getProportion()), getStart(), getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
