package com.rafakob.drawme;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the DrawMe library's DrawMeLinearLayout (not on Maven Central): a LinearLayout
 * whose background is a rounded rectangle with a fill colour and a stroke. Only the setters that
 * app.view.LinearWidget calls are here.
 */
public class DrawMeLinearLayout extends LinearLayout {
    private final GradientDrawable shape = new GradientDrawable();
    private int stroke;
    private int strokeColor;

    public DrawMeLinearLayout(Context context) {
        this(context, null);
    }

    public DrawMeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shape.setColor(0);
        setBackground(shape);
    }

    public void setBackColor(int color) {
        shape.setColor(color);
        invalidate();
    }

    public void setRadius(int radius) {
        shape.setCornerRadius(radius);
        invalidate();
    }

    public void setStroke(int width) {
        stroke = width;
        shape.setStroke(stroke, strokeColor);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        shape.setStroke(stroke, strokeColor);
        invalidate();
    }
}
