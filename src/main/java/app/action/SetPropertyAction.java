/*
 * Changes a property of every card element whose id matches the resolved "target". The "content"
 * property replaces the element's text and refreshes it at once. Any other property is stored as
 * an attribute and, if a view is attached, reapplied on that view's thread by refreshView().
 */
package app.action;

import action.Action.ActionType;
import action.ElementList;
import android.view.View;
import app.util.StringUtils;
import app.view.UniversalView;
import java.util.List;
import navigation.RunnerContext;

public class SetPropertyAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_SET_PROPERTY;

    public SetPropertyAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }

    @Override
    public void run() {
        super.run();

        String elementId, property, value;

        elementId = resolveValue(current.getAttributeValue("target"));
        // The property name is used as written; only target and value go through resolveValue.
        property = current.getAttributeValue("property");
        value = resolveValue(current.getAttributeValue("value"));

        if (StringUtils.isNotEmpty(elementId)) {
            ElementList elements = getCardElements();
            if (elements == null) return;

            for (UniversalView view : (List<UniversalView>) elements.getItems()) {
                if (elementId.equals(view.getId())) {
                    if ("content".equals(property)) {
                        view.setText(value);
                        view.refresh();
                    } else {
                        view.putAttribute(property, value);

                        View attached = view.getView();
                        // With no attached view, the attribute is stored but nothing is redrawn
                        // now.
                        if (attached != null)
                            attached.post(() -> refreshView(view, attached));
                    }
                }
            }
        }
    }

    /**
     * Reapplies the element's view settings and layout params, then invalidates the view so it
     * redraws with them.
     */
    private static void refreshView(UniversalView universalView, View view) {
        universalView.applyViewSettings(view);
        view.setLayoutParams(universalView.applyLayoutParams(view.getLayoutParams()));
        view.invalidate();
    }
}
