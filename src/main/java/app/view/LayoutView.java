/*
 * Builds a tree of views. Each layout keeps its direct children in a FeatureList, and a child that
 * answers true to isReadOnly is treated as a nested layout and cast to LayoutView. insertView
 * places a view under the layout whose id matches the view's parent. The collect and visit methods
 * walk the same tree depth-first to flatten it into lists. Layouts default to full width and
 * content height and ignore text.
 */
package app.view;

import android.view.ViewGroup;

import action.ParamMap;
import layout2.Dimension;
import app.registry.FeatureList;
import app.registry.ModuleList;
import app.util.StringUtils;

import java.util.Iterator;

public class LayoutView extends UniversalView {
    private static final Dimension FULL2 = Dimension.of("full");
    private static final Dimension CONTENT2 = Dimension.of("content");
    /**
     * Holds direct children only; deeper views live in the children of nested layouts.
     */
    protected FeatureList children;

    public LayoutView(ParamMap params, String tag, UniversalView.ViewType type) {
        super(params, null, tag, type);
        this.children = new FeatureList();
        // A background still null after the superclass constructor becomes "none", which isStyled
        // reads as unstyled.
        if (this.background == null) {
            this.background = "none";
        }

    }

    // Adds the view here when this layout is its parent, otherwise tries the nested layouts
    public boolean insertView(UniversalView view) {
        // A view whose parent id equals this layout's id is added here, without searching deeper.
        if (this.id.equals(view.getParent())) {
            this.children.add(view);
            return true;
        } else {
            Iterator<UniversalView> iterator = this.children.getItems().iterator();

            UniversalView child;
            // Children that are not layouts are skipped. The loop ends at the first nested layout
            // that accepts the view, so a view is placed at most once. A false result means no
            // layout in this subtree has the parent id.
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                child = iterator.next();
            } while(!child.isReadOnly() || !((LayoutView)child).insertView(view));

            return true;
        }
    }

    @Override
    public LayoutView copy() {
        final LayoutView layout = new LayoutView(this.getAttributes(), this.tag, UniversalView.ViewType.LAYOUT);
        this.copyInto(layout);
        return layout;
    }

    protected void copyInto(final LayoutView target) {
        super.copyInto(target);
        // The copy's children come from children.create(), not from assigning this layout's list.
        target.children = this.children.create();
    }

    /**
     * Adds every descendant in pre-order: each child comes before the contents of its own nested
     * layouts.
     */
    public void collectDescendants(final FeatureList result) {
        for (final UniversalView child : this.children.getItems()) {
            result.add(child);
            if (child.isReadOnly()) {
                ((LayoutView)child).collectDescendants(result);
            }
        }

    }

    public void collectByType(final FeatureList result, final UniversalView.ViewType type) {
        for (final UniversalView child : this.children.getItems()) {
            // Nested layouts are searched before their own type is tested, so a matching layout
            // lands after its matching descendants. For an inner LAYOUT inside an outer LAYOUT
            // child, the inner one is added first.
            if (child.isReadOnly()) {
                ((LayoutView)child).collectByType(result, type);
            }

            if (type == child.getType()) {
                result.add(child);
            }
        }

    }

    /**
     * Only TextItem leaves are collected. Layouts themselves are never added.
     */
    public void visitViews(final ModuleList result) {
        for (UniversalView child : this.children.getItems()) {
            if (child.isReadOnly()) {
                ((LayoutView)child).visitViews(result);
            } else if (child instanceof TextItem) {
                result.add((TextItem)child);
            }
        }

    }

    @Override
    protected void readAttributes(ParamMap params) {
        super.readAttributes(params);
    }

    /**
     * These are empty hooks for subclasses, run when a child is added or when the layout is bound
     * to an Android ViewGroup.
     */
    public void onChildAdded(UniversalView child, LayoutView layout) {
    }

    public void onGroupAttached(ViewGroup group) {
    }

    public FeatureList getChildren() {
        return this.children;
    }

    /**
     * True only for a non-empty background other than "none"; both "dynamic" and a colour string
     * count as styled.
     */
    public boolean isStyled() {
        return StringUtils.isNotEmpty(this.background) && !"none".equals(this.background);
    }

    /**
     * Every traversal in LayoutView uses this true value as the sign that a child is a layout and
     * may be cast.
     */
    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    protected Dimension getDefaultHeight() {
        // Layouts wrap their content in height but fill the width, unlike the NONE defaults of the
        // base view.
        return CONTENT2;
    }

    @Override
    protected Dimension getDefaultWidth() {
        return FULL2;
    }

    /**
     * Layouts ignore text, so this is left empty.
     */
    @Override
    public void setText(String text) {
    }
}
