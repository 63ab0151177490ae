package app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.TextViewCompat;

import ir.sybevio.inside.sharedlibs.widgets.button.IconButton;

/**
 * Both constructors turn on uniform text auto-sizing after super, so every inflation path gets
 * it.
 */
public class LayerIconButton extends IconButton {
    public LayerIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }

    public LayerIconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
