/*
 * Replacement span that ignores the covered characters and draws its own label string, optionally
 * spinning. getSize and draw both restyle a paint through applyStyle, measure the label's first
 * character into a shared Rect and derive the same vertical drop from topAligned, so the metrics
 * reported to the layout match where draw places the glyph. The angle comes from wall-clock time
 * since construction and is recomputed on each draw, so the label turns only as often as it is
 * redrawn.
 */
package spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

public class RotatingLabelSpan extends ReplacementSpan
{

    /**
     * Scratch objects shared by every instance; each call overwrites them before reading, so no
     * value carries over between calls.
     */
    private final static Rect sharedBounds = new Rect();
    private final static Paint sharedPaint = new Paint();

    private final boolean rotate;
    private final boolean topAligned;
    private final String text;
    private final Typeface typeface;
    private final float size;
    private final float scale;
    private final int color;
    /**
     * Reference time for the rotation angle, fixed when the span is built.
     */
    private final long startTime;

    public RotatingLabelSpan(
        Typeface typeface,
        String text,
        float size,
        float scale,
        int color,
        boolean rotate,
        boolean topAligned)
    {
        super();
        this.rotate = rotate;
        this.topAligned = topAligned;
        this.text = text;
        this.typeface = typeface;
        this.size = size;
        this.scale = scale;
        this.color = color;

        this.startTime = System.currentTimeMillis();
    }

    /**
     * Resets bold and skew and sets the typeface. A positive scale multiplies the current size and
     * wins over size; otherwise a positive size is absolute. For example, 20 px with scale 1.5
     * becomes 30 px. draw calls this on the layout's own paint.
     */
    private void applyStyle(final Paint paint, final Typeface typeface)
    {
        paint.setFakeBoldText(false);
        paint.setTextSkewX(0);
        paint.setTypeface(typeface);

        if (rotate)
        {
            // A spinning label loses any shadow layer.
            paint.clearShadowLayer();
        }

        if (scale > 0)
        {
            paint.setTextSize(paint.getTextSize() * scale);
        }
        else if (size > 0)
        {
            paint.setTextSize(size);
        }

        // Integer.MAX_VALUE means no color was chosen, so the paint keeps its current color.
        if (color < Integer.MAX_VALUE)
        {
            paint.setColor(color);
        }
    }

    public void draw(final Canvas canvas,
                     final CharSequence text,
                     final int start, final int end,
                     final float xPos,
                     final int top,
                     final int yPos,
                     final int bottom, final Paint paint)
    {

        applyStyle(paint, typeface);

        final String textLabel = this.text;
        final Rect bounds = sharedBounds;
        // Only the first character is measured, so the label needs at least one character, and the
        // glyph box comes from that character alone.
        paint.getTextBounds(textLabel, 0, 1, bounds);

        canvas.save();

        // k is 0 for top-aligned labels and 1 otherwise, turning on a drop of one seventh of the
        // glyph height below the baseline; e.g. a 21 px glyph moves down 3 px.
        final float k = topAligned ? 0 : 1;
        final float yDrawF = 1f / 7; // fraction of the glyph height placed below the baseline

        if (rotate)
        {
            // One full turn every 2000 ms; after 500 ms the angle is 90 degrees.
            final float rDegrees = ((System.currentTimeMillis() - startTime)) / 2000f
                * 360;

            // The pivot is the center of the glyph as drawn below, including the same drop, so it
            // spins in place.
            final float rX = xPos + (bounds.width() / 2f);
            final float rY = yPos - (bounds.height() / 2f) + bounds.height()
                * yDrawF * k;

            canvas.rotate(rDegrees, rX, rY);
        }

        // Subtracting bounds.left and bounds.bottom puts the glyph's left edge at xPos and its
        // bottom at yPos plus the drop, rather than its baseline.
        canvas.drawText(this.text, xPos - bounds.left, yPos - bounds.bottom
            + bounds.height() * yDrawF * k, paint);

        // Undoes the rotation so text drawn after this span is not turned.
        canvas.restore();
    }

    public int getSize(final Paint inputPaint, final CharSequence text, final int start,
                       final int end, final Paint.FontMetricsInt fm)
    {
        // Copies the layout's paint into the shared one so applyStyle does not change the paint
        // the layout keeps using while measuring.
        final Paint paint = sharedPaint;
        paint.set(inputPaint);

        applyStyle(paint, typeface);

        final String textLabel = this.text;
        final Rect bounds = sharedBounds;
        paint.getTextBounds(textLabel, 0, 1, bounds);

        // When metrics are requested, the line is sized to the glyph: descent is the drop and
        // ascent and top take the rest of the height. For example, height 21 when not top-aligned
        // gives descent 3 and ascent -18, and when top-aligned gives descent 0 and ascent -21.
        if (fm != null)
        {
            final float k = topAligned ? 0 : 1;
            final float yDrawF = 1f / 7; // fraction of the glyph height placed below the baseline

            fm.descent = (int) (bounds.height() * yDrawF * k);
            fm.ascent = fm.top = -(bounds.height() - fm.descent);
            fm.bottom = fm.descent;
        }

        // The reported width is that of the first glyph's bounds only.
        return bounds.width();
    }
}
