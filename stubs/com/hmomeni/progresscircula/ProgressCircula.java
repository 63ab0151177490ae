/*
 * onDraw insets the bounds by half the stroke width so the rim fits inside the view. While
 * indeterminate, it draws a 90-degree arc, moves its start by 6 degrees times speed and asks for
 * the next animation frame; otherwise it sweeps from the top, 3.6 degrees per percent.
 */
package com.hmomeni.progresscircula;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ProgressCircula widget (com.hmomeni:progresscircula), which no registry here
 * serves. Only the members the product list calls: a rim arc that shows the progress in percent
 * (with its number when showProgress is on), or turns around while indeterminate.
 */
public class ProgressCircula extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean indeterminate = true;
    private boolean showProgress;
    private int progress;
    private float speed = 1f;
    private float startAngle;

    public ProgressCircula(Context context) {
        this(context, null);
    }

    public ProgressCircula(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeCap(Paint.Cap.ROUND);
        rimPaint.setColor(Color.WHITE);
        rimPaint.setStrokeWidth(4f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setRimWidth(float width) {
        rimPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** Turns per second while indeterminate. */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean getIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    public boolean getShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        invalidate();
    }

    /** 0 to 100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = rimPaint.getStrokeWidth() / 2f;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (indeterminate) {
            canvas.drawArc(bounds, startAngle, 90f, false, rimPaint);
            // about 60 frames a second
            startAngle = (startAngle + 6f * speed) % 360f;
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(bounds, -90f, 360f * progress / 100f, false, rimPaint);
            if (showProgress) {
                textPaint.setTextSize(getHeight() / 4f);
                canvas.drawText(progress + "%", getWidth() / 2f,
                        getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
            }
        }
    }
}
