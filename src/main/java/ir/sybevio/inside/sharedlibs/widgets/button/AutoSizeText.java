/*
 * An IconTextView that turns on uniform text auto-sizing with default limits, so the text size
 * scales to fit the view's bounds.
 */
package ir.sybevio.inside.sharedlibs.widgets.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.TextViewCompat;

public class AutoSizeText extends IconTextView {
    public AutoSizeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this,
                TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);           //enable the autoresize text
    }
}
