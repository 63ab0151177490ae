/*
 * A text view with the same Iconify handling as IconButton. Text passes through Iconify.compute
 * before it is stored, the transformation method is cleared, and window attach and detach events
 * go to a lazily created listener holder.
 */
package ir.sybevio.inside.sharedlibs.widgets.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.internal.HasOnViewAttachListener;

public class IconTextView extends AppCompatTextView
        implements HasOnViewAttachListener {

    private HasOnViewAttachListenerDelegate attachDelegate;

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs); disableTransformation();
    }

    @Override protected void onAttachedToWindow() { super.onAttachedToWindow(); attachDelegate.onAttachedToWindow(); }

    @Override protected void onDetachedFromWindow() { super.onDetachedFromWindow(); attachDelegate.onDetachedFromWindow(); }

    @Override public void setOnViewAttachListener(OnViewAttachListener listener) {
        // The holder exists only after the first listener is set; later calls reuse the same
        // holder.
        if (this.attachDelegate == null) this.attachDelegate = new HasOnViewAttachListenerDelegate(this);
        this.attachDelegate.setOnViewAttachListener(listener);
    }

    private void disableTransformation() {
        this.setTransformationMethod(null);
    }

    @Override
    public void setText(CharSequence text, final BufferType type) {
        // Turns icon markup into icon characters before the base text view stores the text.
        CharSequence content = Iconify.compute(getContext(), text, this);
        super.setText(content, type);
    }

}
