/*
 * Page-scrolls the scroll container that holds a card element. run() resolves "target" and
 * "position" ("up" or "down") and finds each card element whose id matches. For each match it
 * walks up the view parents to the nearest NestedScrollView and posts a page scroll to it after
 * 200 ms.
 */
package app.action;

import action.Action.ActionType;
import action.ElementList;
import android.view.View;
import android.view.ViewParent;
import app.util.StringUtils;
import app.view.UniversalView;
import androidx.core.widget.NestedScrollView;
import java.util.List;
import navigation.RunnerContext;

public class ScrollAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_SCROLL;

    private enum ScrollDirection {
        UP, DOWN,
    }

    private static void scrollView(ScrollDirection direction, NestedScrollView view) {
        if (direction == ScrollDirection.UP) {
            view.pageScroll(View.FOCUS_UP);
        } else if (direction == ScrollDirection.DOWN) {
            view.pageScroll(View.FOCUS_DOWN);
        }
    }

    private void scrollParent(View view, ScrollDirection scrollDirection) {
        NestedScrollView parent;

        if (view == null || scrollDirection == null) return;

        // Climbs until it reaches a NestedScrollView or a parent that is not a View, so an element
        // outside any scroll container is ignored.
        while (view != null && !(view instanceof NestedScrollView)) {
            ViewParent tmp = view.getParent();
            if (tmp instanceof View) {
                view = (View)tmp;
            } else {
                view = null;
            }
        }

        if (view == null) return;

        parent = (NestedScrollView)view;
        final NestedScrollView finalParent = parent;

        // Posted to the view's message queue, so the scroll happens after run() has returned.
        parent.postDelayed(
                () -> scrollView(scrollDirection, finalParent),
                200
        );
    }

    public ScrollAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }

    @Override
    public void run() {
        super.run();

        String elementId = resolveValue(current.getAttributeValue("target"));
        String position = resolveValue(current.getAttributeValue("position"));
        ScrollDirection scrollDirection;

        if ("up".equals(position)) {
            scrollDirection = ScrollDirection.UP;
        } else if ("down".equals(position)) {
            scrollDirection = ScrollDirection.DOWN;
        } else {
            scrollDirection = null;
        }

        // Does nothing when the position is any other text or the target is empty.
        if (!StringUtils.isNotEmpty(elementId) || scrollDirection == null) return;

        ElementList elements = getCardElements();
        if (elements == null) return;

        // Every element with a matching id is scrolled, so duplicate ids each trigger a scroll of
        // their container.
        for (UniversalView view : (List<UniversalView>) elements.getItems()) {
            if (elementId.equals(view.getId())) {
                scrollParent(view.getView(), scrollDirection);
            }
        }
    }
}
