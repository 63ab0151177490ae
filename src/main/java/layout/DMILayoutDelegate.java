package layout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Gives a button or text view a rounded background in a colour set from code. The view keeps its
 * own background until a back colour or a radius is set; measuring and layout are the view's own.
 */
public class DMILayoutDelegate implements LayoutDelegate {
    private final View view;
    private final GradientDrawable shape = new GradientDrawable();

    public DMILayoutDelegate(Context context, View view, AttributeSet attrs) {
        this(context, view, attrs, 0);
    }

    public DMILayoutDelegate(Context context, View view, AttributeSet attrs, int defStyleAttr) {
        this.view = view;
    }

    @Override
    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        return new int[]{widthMeasureSpec, heightMeasureSpec};
    }

    @Override
    public void layout(boolean changed, int left, int top, int right, int bottom) {
    }

    public void setBackColor(int backColor) {
        shape.setColor(backColor);
        view.setBackground(shape);
    }

    public void setRadius(int radius) {
        shape.setCornerRadius(radius);
        view.setBackground(shape);
    }
}
