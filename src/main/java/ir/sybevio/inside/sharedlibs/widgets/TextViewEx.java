/*
 * A text view that renders a SpannableContent tree into styled text and can load a named font from
 * XML attributes. It keeps one internal touch listener registered and routes callers' listeners
 * through it. setContent stores the content and calls render, which skips the work when that
 * content is already shown unless forced.
 */
package ir.sybevio.inside.sharedlibs.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.StringUtils;
import app.util.StyleableAttrs;

import java.util.ArrayList;

import app.theme2.TypefaceLoader;
import text.SpannableContent;
import ui.text.spans.SpanItem;

public class TextViewEx extends AppCompatTextView {
    private SpannableContent content;
    /**
     * True once the current content has been written to the view; setContent clears it so that new
     * content is always drawn.
     */
    private boolean contentApplied;
    private View.OnTouchListener userTouchListener;

    protected String fontName;
    /**
     * Runs only from the attribute-set constructor. The font is applied only when the attribute
     * holds a non-empty name, and the TypedArray is recycled even if loading fails.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defaultStyle) {
        if ((context == null) || (attrs == null)) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.TEXT_VIEW_EX_STYLEABLE, defaultStyle, 0);
        try {
            fontName = a.getString(StyleableAttrs.FONT_NAME_ATTR);
            if (StringUtils.isNotEmpty(fontName)) {
                applyFont();
            }
        } finally {
            a.recycle();
        }
    }
    private void applyFont() {
        if (StringUtils.isNotEmpty(fontName)) {
            Typeface tf = TypefaceLoader.getTypeface(getContext(), fontName);
            setTypeface(tf);
        }
    }
    View.OnTouchListener internalTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false when no caller listener is set, so touches are not consumed and normal
            // text view handling continues.
            return (userTouchListener != null) && userTouchListener.onTouch(v, event);
        }
    };

    public TextViewEx(Context context) {
        super(context);
        init();
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        readAttributes(context, attrs, 0);
    }

    private void init() {
        super.setOnTouchListener(internalTouchListener);
        contentApplied = false;
    }

    public void render(boolean forceRerender) {
        if (content == null || (!forceRerender && contentApplied)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        content.appendTo(sb);
        // The text is set as SPANNABLE so that getText returns a Spannable, which the collected
        // spans are then attached to.
        super.setText(sb.toString(), BufferType.SPANNABLE);
        Spannable spannable = (Spannable)getText();
        ArrayList<SpanItem> spans = new ArrayList<>();
        content.collectSpans(spans);
        for (SpanItem span : spans) {
            span.apply(spannable, this);
        }
        contentApplied = true;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener internalTouchListener) {
        // The internal listener stays registered on the view. Any other listener is kept as
        // userTouchListener and called from it, and passing null clears it.
        if (internalTouchListener == this.internalTouchListener) {
            return;
        }
        userTouchListener = internalTouchListener;
    }

    public void setContent(SpannableContent content) {
        this.content = content;
        contentApplied = false;
        render(false);
    }
}
