/*
 * Draws a line through the item's range of text when applied to a buffer.
 */
package ui.text.spans;

import android.text.Spannable;
import android.text.style.StrikethroughSpan;

import ir.sybevio.inside.sharedlibs.widgets.TextViewEx;

public class StrikethroughItem extends SpanItem
{
    public StrikethroughItem(int sst, int edd)
    {
        super(SpanType.STRIKE, sst, edd);
    }

    @Override
    public void apply(Spannable buf, TextViewEx viewEx)
    {
        buf.setSpan(new StrikethroughSpan(), getStart(), getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
