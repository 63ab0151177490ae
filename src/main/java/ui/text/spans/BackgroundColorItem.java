/*
 * Paints a solid background in the stored color behind the item's range when applied to a buffer.
 */
package ui.text.spans;

import android.text.Spannable;
import android.text.style.BackgroundColorSpan;

import ir.sybevio.inside.sharedlibs.widgets.TextViewEx;

public class BackgroundColorItem extends ColorSpanItem
{
    public BackgroundColorItem(int st, int ed, int col)
    {
        super(SpanType.BACKGROUND, st, ed, col);
    }

    @Override
    public void apply(Spannable buf, TextViewEx viewEx)
    {
        // With exclusive-exclusive flags, text later inserted at either edge of the range gets no
        // background.
        buf.setSpan(new BackgroundColorSpan(getColor()), getStart(), getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
