/*
 * Scroll wrapper view of kind "layout" whose one own rule is choosing a boxed scroll layout when
 * styled and a plain one otherwise.
 */
package app.view;

import action.ParamMap;
import ir.sybevio.root.R;

public class ScrollLayout extends LayoutView {

    public ScrollLayout(ParamMap attrs) {
        super(attrs, "layout", UniversalView.ViewType.SCROLL);
    }

    @Override
    public int getLayoutResId() {
        if(isStyled()) {
            return R.layout.universal_scrollable_boxed;
        } else {
            return R.layout.universal_scrollable;
        }
    }
}
