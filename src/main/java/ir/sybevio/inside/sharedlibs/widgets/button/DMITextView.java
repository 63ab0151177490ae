/*
 * An icon-capable text view whose measuring and layout pass through a DMILayoutDelegate built from
 * the same XML attributes.
 */
package ir.sybevio.inside.sharedlibs.widgets.button;

import android.content.Context;
import android.util.AttributeSet;

import layout.DMILayoutDelegate;
import layout.LayoutDelegate;

public class DMITextView extends IconTextView {
    private final LayoutDelegate layoutDelegate;

    public DMITextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutDelegate = new DMILayoutDelegate(context, this, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutDelegate.layout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The delegate returns adjusted width and height specs, which replace the parent's specs
        // before normal measuring. Layout runs the delegate after the base layout.
        int[] dim = layoutDelegate.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(dim[0], dim[1]);
    }
}
