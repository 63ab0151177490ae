package app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.l_2;

import ir.sybevio.inside.sharedlibs.widgets.button.IconButton;

/**
 * Both constructors make the same l_2.h call after super, so every inflation path gets it.
 */
public class LayerIconButton extends IconButton {
    public LayerIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        l_2.h(this, 1);
    }

    public LayerIconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        l_2.h(this, 1);
    }
}
