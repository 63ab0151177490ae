package ir.sybevio.inside.sharedlibs.widgets.button;

import android.content.Context;
import android.util.AttributeSet;

import layout.DMILayoutDelegate;
import layout.LayoutDelegate;
import ui.resids.ResourceIds;

/**
 * Icon button whose measuring, layout, back color and corner radius go through a
 * DMILayoutDelegate.
 */
public class DMIconButton extends IconButton {

    private final LayoutDelegate layoutDelegate;

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can access
     */
    public DMIconButton(Context context) {
        // Code-created buttons have no attributes; this still chains to the default style.
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutDelegate.layout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The delegate's width and height specs replace the incoming ones before normal measuring.
        int[] dim = layoutDelegate.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(dim[0], dim[1]);
    }

    /**
     * This method changes the back color of the button programmatically
     */
    public void setBackColor(int backColor) {
        // Only a DMILayoutDelegate supports a back color; any other delegate ignores the call.
        if (layoutDelegate instanceof DMILayoutDelegate) {
            ((DMILayoutDelegate)layoutDelegate).setBackColor(backColor);
        }
    }

    /**
     * This method is used to set the corner radius of the button
     * */
    public void setRadius(int radius){
        // Same rule as setBackColor: other delegate types ignore the radius.
        if(layoutDelegate instanceof DMILayoutDelegate){
            ((DMILayoutDelegate)layoutDelegate).setRadius(radius);
        }
    }

    public DMIconButton(Context context, AttributeSet attrs) {
        this(context, attrs, ResourceIds.DEFAULT_STYLE);
    }

    /*
     * Constructor to use when inflating a view from XML.
     *
     * @param context The Context the view is running in, through which it can access
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public DMIconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains here, so layoutDelegate is set before measure, layout or
        // setters use it.
        layoutDelegate = new DMILayoutDelegate(context, this, attrs, defStyleAttr);
    }
}
