/*
 * Horizontal scroll container item using universal_horizontal_scroll.
 */
package app.view;

import action.ParamMap;
import ir.sybevio.root.R;
import layout2.Dimension;

public class ScrollWidget extends LayoutView {

    private static final Dimension contentKey = Dimension.of("content");

    @Override
    public ScrollWidget copy() {
        ScrollWidget result = new ScrollWidget(getAttributes());
        copyInto(result);
        return result;
    }

    public ScrollWidget(ParamMap attributes) {
        super(attributes, "scroll", ViewType.SCROLL_HORIZONTAL);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.universal_horizontal_scroll;
    }

    protected void copyInto(ScrollWidget other) {
        super.copyInto(other);
    }

    /**
     * Defaults to content width rather than the inherited default, so the scroll area sizes to its
     * children.
     */
    @Override
    protected Dimension getDefaultWidth() {
        return contentKey;
    }
}
