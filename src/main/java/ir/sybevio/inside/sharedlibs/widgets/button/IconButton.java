/*
 * A button that passes all of its text through Iconify, so icon markup in it is shown as icons. It
 * also forwards window attach and detach events to a listener holder, which is created on the
 * first setOnViewAttachListener call.
 */
package ir.sybevio.inside.sharedlibs.widgets.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.internal.HasOnViewAttachListener;

public class IconButton extends AppCompatButton implements HasOnViewAttachListener {

    private HasOnViewAttachListenerDelegate attachDelegate;

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableTransformation();
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableTransformation();
    }

    private void disableTransformation() {
        // Removes any text transformation, such as a theme's all-caps setting, so the computed
        // icon text is shown as set.
        this.setTransformationMethod(null);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachDelegate.onAttachedToWindow();
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachDelegate.onDetachedFromWindow();
    }

    @Override
    public void setOnViewAttachListener(OnViewAttachListener listener) {
        if (this.attachDelegate == null) {
            this.attachDelegate = new HasOnViewAttachListenerDelegate(this);
        }
        this.attachDelegate.setOnViewAttachListener(listener);
    }

    @Override
    public void setText(CharSequence text, final BufferType type) {
        // The other TextView setText overloads end up here, so icon markup is converted however
        // the text arrives.
        CharSequence content = Iconify.compute(getContext(), text, this);
        super.setText(content, type);
    }

}
