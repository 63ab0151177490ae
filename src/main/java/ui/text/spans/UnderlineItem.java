/*
 * Underlines the item's range of text when applied to a buffer.
 */
package ui.text.spans;

import android.text.Spannable;
import android.text.style.UnderlineSpan;

import ir.sybevio.inside.sharedlibs.widgets.TextViewEx;

public class UnderlineItem extends SpanItem
{
    public UnderlineItem(int st, int ed)
    {
        super(SpanType.UNDERLINE, st, ed);
    }

    @Override
    public void apply(Spannable buf, TextViewEx viewEx)
    {
        buf.setSpan(new UnderlineSpan(), getStart(), getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
