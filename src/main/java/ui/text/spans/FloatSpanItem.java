/*
 * Base for span items that carry one float value, stored at construction and read by subclasses
 * when applying.
 */
package ui.text.spans;

public abstract class FloatSpanItem extends SpanItem
{
    private float proportion;
    protected FloatSpanItem(SpanType tp, int st, int ed, float pp)
    {
        super(tp, st, ed);
        proportion = pp;
    }

    public float getProportion()
    {
        return proportion;
    }
}
