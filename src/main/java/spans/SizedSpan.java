/*
 * Base replacement span that reserves a box of computed width in place of the covered text and can
 * underline it. getSize works out the width from a margin in ems or from the widest of some lines,
 * stores it in width and returns it. draw reads that stored value, so it relies on getSize having
 * run first. draw paints only the optional underline and leaves any text to subclasses.
 */
package spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import app.util.LogHelper;
import app.util.StringUtils;

public class SizedSpan extends ReplacementSpan
{

    protected boolean underlined;
    /**
     * Box width in ems, used only when lines is null.
     */
    protected int margin;
    /**
     * Last result of getSize, read by draw and by CenteredTextSpan; zero until getSize runs.
     */
    protected int width;
    private String[] lines;
    /**
     * Extra ems added to the width; null counts as 0.
     */
    private Integer padding;

    public SizedSpan(int margin, boolean underlined)
    {
        super();
        this.margin = margin;
        this.underlined = underlined;
        this.lines = null;
        this.padding = null;
    }

   public SizedSpan(int margin, boolean underlined, int padding)
   {
       super();
       this.margin = margin;
       this.underlined = underlined;
       this.lines = null;
       this.padding = padding;
   }

    public SizedSpan(String[] lines, int padding)
    {
        super();
        this.lines = lines;
        this.underlined = false;
        this.padding = padding;
    }

    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float xPos,  int top, int yPos, int bottom, Paint paint)
    {
        LogHelper.verboseFor(this, this.toString() + "-> draw : "+canvas.getWidth());

        // The underline runs along the bottom of the line box for the stored width.
        if(underlined)
            canvas.drawLine(xPos, bottom, xPos + width, bottom, paint);

    }

    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
    {
        float emSpan = paint.measureText("M");
        int padding = StringUtils.orDefault(this.padding, 0);


        // Without lines, the width is margin plus padding times the truncated em. For example,
        // margin 1 and padding 1 with a 12.6 px em give 24.
        if(lines!=null)
        {
            // With lines, each line is its measured width plus padding ems, truncated; e.g. lines
            // of 50.4 and 80.2 px with padding 1 and a 12.6 px em give 63 and 92, so 92.
            int maxSize=0;
            for(String line : lines)
            {
                int size=(int)(paint.measureText(line)+padding*emSpan);
                if(size>maxSize) maxSize=size;
            }

            // An empty array, or lines that all measure zero, fall back to ten truncated ems.
            width = maxSize==0 ? ((int)emSpan)*10 : maxSize;
        }
        else width = (margin + padding) * (int)emSpan;

        LogHelper.verboseFor(this, this.toString() + "-> width : "+width);

        return width;
    }
}
