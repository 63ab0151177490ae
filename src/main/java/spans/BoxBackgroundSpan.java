package spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text on a filled box. boxPadding is the room between the text and the box edges;
 * gapPadding is the room left outside the box, between it and the text around.
 */
public class BoxBackgroundSpan extends ReplacementSpan {
    private final int color;
    private final Rect boxPadding;
    private final Rect gapPadding;

    public BoxBackgroundSpan(int color, Rect boxPadding, Rect gapPadding) {
        this.color = color;
        this.boxPadding = boxPadding;
        this.gapPadding = gapPadding;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        float width = paint.measureText(text, start, end);
        return Math.round(gapPadding.left + boxPadding.left + width + boxPadding.right + gapPadding.right);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        float width = paint.measureText(text, start, end);
        float left = x + gapPadding.left;
        RectF box = new RectF(left, top + gapPadding.top,
                left + boxPadding.left + width + boxPadding.right, bottom - gapPadding.bottom);
        int textColor = paint.getColor();
        paint.setColor(color);
        canvas.drawRect(box, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, left + boxPadding.left, y, paint);
    }
}
