/*
 * Draws a diagonal badge over the finished image. Each setter stores one label setting and calls
 * invalidate, so the next onDraw repaints with it. onDraw always builds the band in left-top
 * coordinates and mirrors the canvas into the chosen corner. All of its canvas changes sit inside
 * one save and restore.
 */
package ir.sybevio.root.customviews.labelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image with a diagonal label band across one corner (a badge such as "new" or "-20%").
 * Orientation: 1 left top, 2 right top, 3 left bottom, 4 right bottom. Distance (from the corner
 * to the band) and height (of the band) are in dp, the text size in pixels.
 */
public class AppCompatImageViewWithLabel extends AppCompatImageView {
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path band = new Path();
    private String labelText = "";
    private boolean labelVisual = true;
    private int orientation = 1;
    private float distance;
    private float height;
    private float strokeWidth;

    public AppCompatImageViewWithLabel(Context context) {
        this(context, null);
    }

    public AppCompatImageViewWithLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        bandPaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Defaults are a 12dp text size converted to pixels and a 20dp distance and height; the
        // stroke width starts at 0, so there is no outline.
        textPaint.setTextSize(dp(12));
        distance = dp(20);
        height = dp(20);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setLabelText(String text) {
        labelText = text == null ? "" : text;
        invalidate();
    }

    public void setLabelVisual(boolean visual) {
        labelVisual = visual;
        invalidate();
    }

    public void setLabelOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public void setLabelDistance(int distanceDp) {
        distance = dp(distanceDp);
        invalidate();
    }

    public void setLabelHeight(int heightDp) {
        height = dp(heightDp);
        invalidate();
    }

    public void setLabelStrokeWidth(int widthDp) {
        strokeWidth = dp(widthDp);
        invalidate();
    }

    /**
     * Unlike the dp setters, this value goes to the paint unconverted, as raw pixels.
     */
    public void setLabelTextSize(int sizePx) {
        textPaint.setTextSize(sizePx);
        invalidate();
    }

    public void setLabelBackgroundColor(int color) {
        bandPaint.setColor(color);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!labelVisual || labelText.isEmpty()) {
            return;
        }
        // The band lies between the diagonals x+y=distance and x+y=outer; with distance 20 and
        // height 20 (after dp scaling), it spans from 20 to 40.
        float outer = distance + height;
        int saved = canvas.save();
        // Every corner is drawn as the left top one, mirrored into place.
        boolean right = orientation == 2 || orientation == 4;
        boolean bottom = orientation == 3 || orientation == 4;
        // A scale of -1 about the view's centre flips the left-top drawing into another corner;
        // orientation 4 flips both axes, and any value other than 2, 3 or 4 stays left top.
        canvas.scale(right ? -1 : 1, bottom ? -1 : 1, getWidth() / 2f, getHeight() / 2f);
        band.reset();
        // The four points cut a strip with two 45-degree edges off the corner, closed back to the
        // start.
        band.moveTo(0, distance);
        band.lineTo(distance, 0);
        band.lineTo(outer, 0);
        band.lineTo(0, outer);
        band.close();
        canvas.drawPath(band, bandPaint);
        // The outline is drawn over the same path only when a positive stroke width was set.
        if (strokeWidth > 0) {
            strokePaint.setStrokeWidth(strokeWidth);
            canvas.drawPath(band, strokePaint);
        }
        // The text runs along the band's middle line, upright for the reader.
        float middle = distance + height / 2f;
        // The band's middle line is x+y=middle, and (middle/2, middle/2) is its midpoint; for
        // distance 20 and height 20, middle is 30 and the text centres at (15, 15).
        canvas.translate(middle / 2f, middle / 2f);
        canvas.rotate(-45);
        // Scaling by the same mirror again cancels the flip in the text's own frame, so mirrored
        // corners do not show reversed or upside-down letters.
        canvas.scale(right ? -1 : 1, bottom ? -1 : 1);
        // Ascent is negative, so this offset moves the baseline until the glyphs' vertical middle
        // sits on the band's middle line.
        canvas.drawText(labelText, 0, -(textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        canvas.restoreToCount(saved);
    }
}
