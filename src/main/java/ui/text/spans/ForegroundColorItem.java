/*
 * Colors the item's range of text with the stored color when applied to a buffer.
 */
package ui.text.spans;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import ir.sybevio.inside.sharedlibs.widgets.TextViewEx;

public class ForegroundColorItem extends ColorSpanItem
{
    public ForegroundColorItem(int st, int ed, int col)
    {
        super(SpanType.FOREGROUND, st, ed, col);
    }

    @Override
    public void apply(Spannable buf, TextViewEx viewEx)
    {
        // With exclusive-exclusive flags, text later inserted at either edge of the range is not
        // colored.
        buf.setSpan(new ForegroundColorSpan(getColor()), getStart(), getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
