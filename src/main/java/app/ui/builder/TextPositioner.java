/*
 * Maps touch points to character offsets in a TextView and places overlay views relative to a text
 * range. offsetAt clamps a point into the padded content area, then asks the layout for the line
 * at its y and the offset at its x. rangeBounds turns a start and end offset into one line's
 * rectangle, adjusted for compound padding and scroll. For a range that crosses lines it keeps
 * either the first or the last line, depending on where the text sits on screen. placeAboveRange,
 * coverRange and placeAtRangeTop resize and move a view with RelativeLayout parameters to sit
 * above, over or along the top of that rectangle, and then tag it. While the TextView has no
 * layout they return -1, null or false.
 */
package app.ui.builder;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import action.MarkupNode;
import ir.sybevio.root.R;
import layout2.Dimension;

public class TextPositioner {
    /**
     * Every measurement comes from this view, so it must be laid out for any method to return a
     * result.
     */
    private final TextView textView;

    public TextPositioner(TextView textView) {
        this.textView = textView;
    }

    private float clampX(float x) {
        // Example: with total left padding 10, width 200, right padding 10 and scroll 0, x = 5
        // clamps to 0 and x = 250 clamps to 189.
        x = Math.max(0.0F, x - textView.getTotalPaddingLeft());
        float right = textView.getWidth() - textView.getTotalPaddingRight() - 1;
        return Math.min(right, x) + textView.getScrollX();
    }

    private int lineForY(float y) {
        // Clamps the same way vertically, so a y above or below the text maps to the first or last
        // line reached; scrollY then shifts it into layout coordinates.
        y = Math.max(0.0F, y - textView.getTotalPaddingTop());
        float bottom = textView.getHeight() - textView.getTotalPaddingBottom() - 1;
        y = Math.min(bottom, y);
        return textView.getLayout().getLineForVertical((int) (y + textView.getScrollY()));
    }

    private int offsetForX(int line, float x) {
        x = clampX(x);
        return textView.getLayout().getOffsetForHorizontal(line, x);
    }

    public int offsetAt(float x, float y) {
        // With no layout yet, -1 signals that no offset is available.
        if (textView.getLayout() == null)
            return -1;
        int line = lineForY(y);
        return offsetForX(line, x);
    }

    public Rect rangeBounds(int startOffset, int endOffset) {
        Rect r = new Rect();
        // get layout
        Layout layout = textView.getLayout();

        if (layout == null) {
            return null;
        }

        // line bounds
        boolean multiline = false;
        // Horizontal positions of both range ends, each measured within its own line.
        double primary = layout.getPrimaryHorizontal(startOffset);
        double primary2 = layout.getPrimaryHorizontal(endOffset);
        int lineNo0 = layout.getLineForOffset(startOffset);
        int lineNo1 = layout.getLineForOffset(endOffset);

        if (lineNo0 != lineNo1) {
            // range is in multi-lines
            multiline = true;
        }

        // r starts as the first line's bounds; whichever line is kept gets the same top offset
        // below.
        layout.getLineBounds(lineNo0, r);

        // offset
        final int[] xy = {0, 0};
        // The on-screen position is used only to choose which line a multi-line range keeps.
        textView.getLocationOnScreen(xy);
        double extraPadding = textView.getCompoundPaddingTop() + textView.getScrollY();

        // correct vertical position
        r.top += extraPadding;
        r.bottom += extraPadding;

        // activity
        Activity activity = findActivity(textView.getContext());

        // Only a single-line rectangle is returned; the branch depends on the on-screen top compared
        // with the display height minus the on-screen bottom.
        if (multiline && activity != null) {
            Point size = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(size);

            // Compares space above the line (its screen top) with space below it (display height
            // minus its screen bottom). Example: on a 1000-pixel display, a line with screen top
            // 600 and bottom 650 has 600 above and 350 below, so the first line is kept.
            if (r.top + xy[1] > size.y - (r.bottom + xy[1])) {
                // span up to end of 1st line
                primary2 = layout.getLineRight(lineNo0);
            } else {
                // span from beginning of last line
                r = new Rect();
                layout.getLineBounds(lineNo1, r);
                r.top += extraPadding;
                r.bottom += extraPadding;
                primary = layout.getLineLeft(lineNo1);
            }
        }


        // The start x is shifted by the left compound padding less the horizontal scroll, and
        // right is left plus the range width. If the end lies left of the start, right ends up at
        // or before left, and callers replace it.
        r.left += textView.getCompoundPaddingLeft() + primary - textView.getScrollX();
        r.right = (int) (r.left + primary2 - primary);
        return r;
    }

    /**
     * place a view over drawn text, using range positions
     *
     * @param margin in dp
     * */
    public boolean placeAboveRange(View view, MarkupNode node, int margin) {
        // Any exception thrown while measuring is logged and treated as having no bounds.
        Rect r = null;
        try {
            r = rangeBounds(node.getStart(), node.getEnd());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (r == null)
            return false;

        // new position
        // APPLY MARGIN
        // if r.left > r.right. its a overlapped line. replace right with textview's right
        if (r.left >= r.right) {
            // The width then runs from r.left to the text view's measured width.
            r.right = textView.getMeasuredWidth();
        }

        int mPx = 0;
        // A zero or negative margin adds no spacing.
        if (margin > 0) {
            mPx = Dimension.dpToPx(margin);
        }

        // The view must already carry RelativeLayout.LayoutParams, or this cast throws.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = r.right - r.left;
        params.leftMargin = r.left;

        // bottom must be reduced by view's height
        int viewHeight = view.getMeasuredHeight() + (mPx * 2);
        // Example: with r.bottom 120, view height 30 and a margin of 4 px, viewHeight is 38 and
        // topMargin is 120 - 38 - 4 = 78. Unlike the other two placers, this one does not add the
        // text view's own margins.
        params.topMargin = r.bottom - viewHeight - mPx;
        view.setLayoutParams(params);
        // The tag marks the view as placed, for code that reads this key.
        view.setTag(R.id.inside_element_positioned, Boolean.TRUE);
        return true;
    }

    /**
     * place a view on top of drawn text, using range positions
     * @param margin extra margin in dp.
     * */
    public boolean coverRange(View view, MarkupNode node, int margin) {
        Rect r = null;
        try {
            // Exceptions here are dropped without logging and reported as false.
            r = rangeBounds(node.getStart(), node.getEnd());
        } catch (Exception ex) {
        }

        if (r == null)
            return false;

        // The text view's own left and top margins are added to r below, so the overlay is offset
        // by the same amount.
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // new position
        // APPLY MARGIN
        // if r.left > r.right. its a overlapped line. replace right with textview's right
        if (r.left >= r.right) {
            r.right = textView.getMeasuredWidth();
        }

        int mPx = Dimension.dpToPx(margin);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = r.right - r.left;
        params.leftMargin = r.left + textParams.leftMargin;
        // The height covers the line plus the margin above and below. Example: a line from 20 to
        // 60 with 4 px of margin gives height 48 and topMargin 16 plus the text view's top margin.
        params.height = r.bottom - r.top + (mPx * 2);
        params.topMargin = r.top - mPx + textParams.topMargin;
        view.setLayoutParams(params);
        view.setTag(R.id.inside_element_positioned, Boolean.TRUE);
        return true;
    }

    public boolean placeAtRangeTop(View view, MarkupNode node, int margin) {
        Rect r = null;
        try {
            r = rangeBounds(node.getStart(), node.getEnd());
        } catch (Exception ex) {
        }

        if (r == null)
            return false;

        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // new position
        // APPLY MARGIN
        // if r.left > r.right. its a overlapped line. replace right with textview's right
        if (r.left >= r.right) {
            r.right = textView.getMeasuredWidth();
        }

        int mPx = Dimension.dpToPx(margin);

        Paint.FontMetricsInt fontM = textView.getPaint().getFontMetricsInt();
        // Uses the paint's font extent rather than the line bounds, which can include extra line
        // spacing.
        int fontHeight = fontM.bottom - fontM.top;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = r.right - r.left;
        params.leftMargin = r.left + textParams.leftMargin;
        params.height = fontHeight + (mPx * 2);
        // The top edge matches coverRange, so the two placers differ only in height.
        params.topMargin = r.top - mPx + textParams.topMargin;
        view.setLayoutParams(params);
        view.setTag(R.id.inside_element_positioned, Boolean.TRUE);
        return true;
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity is found. A null context, or one
     * that is neither, gives null. rangeBounds then skips the line choice and measures from the
     * start offset to the end offset on the first line's bounds.
     */
    private static Activity findActivity(Context context) {
        if (context == null)
            return null;
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
            return findActivity(context);
        }

        return null;
    }
}
