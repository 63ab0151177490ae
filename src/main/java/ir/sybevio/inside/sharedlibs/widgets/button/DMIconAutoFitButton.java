/*
 * A LayerIconButton whose measuring and layout are routed through a DMILayoutDelegate created from
 * the XML attributes and the default style. The two-argument constructor chains to the
 * three-argument one, so the delegate is always set before any measure or layout call.
 */
package ir.sybevio.inside.sharedlibs.widgets.button;

import android.content.Context;
import android.util.AttributeSet;

import app.widget.LayerIconButton;

import layout.DMILayoutDelegate;
import layout.LayoutDelegate;
import ui.resids.ResourceIds;

public class DMIconAutoFitButton extends LayerIconButton {
    private final LayoutDelegate layoutDelegate;

    public DMIconAutoFitButton(Context context, AttributeSet attrs) {
        this(context, attrs, ResourceIds.DEFAULT_STYLE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutDelegate.layout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec in dim[0] and the height spec in dim[1] go to the base measure in place
        // of the originals.
        int[] dim = layoutDelegate.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(dim[0], dim[1]);
    }

    public DMIconAutoFitButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutDelegate = new DMILayoutDelegate(context, this, attrs, defStyleAttr);
    }
}
