/*
 * Blank replacement box one em wider than its margin or widest line; it draws nothing itself.
 */
package spans;

public class PaddedBoxSpan extends SizedSpan
{
    public PaddedBoxSpan(int margin)
    {
        super(margin, false, 1);
    }

    public PaddedBoxSpan(String[] lines)
    {
        super(lines, 1);
    }

}
