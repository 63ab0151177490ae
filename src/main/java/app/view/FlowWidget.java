/*
 * Flow container item that uses the universal_flow layout and otherwise inherits all of its
 * behaviour from LayoutView.
 */
package app.view;

import action.ParamMap;
import ir.sybevio.root.R;

/**
 * Its copy keeps the same attributes and copies the LayoutView state through copyInto.
 */
public class FlowWidget extends LayoutView {

    @Override
    public FlowWidget copy() {
        FlowWidget result = new FlowWidget(getAttributes());
        copyInto(result);
        return result;
    }

    public FlowWidget(ParamMap attributes) {
        super(attributes, "flow", ViewType.FLOW);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.universal_flow;
    }

    protected void copyInto(FlowWidget other) {
        super.copyInto(other);
    }
}
