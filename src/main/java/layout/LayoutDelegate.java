package layout;

/**
 * Takes part in a view's measuring and layout on its behalf.
 */
public interface LayoutDelegate {
    /**
     * Returns the width and height measure specs the view measures itself with.
     */
    int[] measure(int widthMeasureSpec, int heightMeasureSpec);

    void layout(boolean changed, int left, int top, int right, int bottom);
}
