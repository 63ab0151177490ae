/*
 * Base for span items that carry one color value, passed through from subclasses and read back
 * when applying.
 */
package ui.text.spans;

public abstract class ColorSpanItem extends SpanItem
{
    private int color;
    protected ColorSpanItem(SpanType tp, int stt, int edd, int col)
    {
        super(tp, stt, edd);
        color = col;
    }

    public int getColor()
    {
        return color;
    }
}
