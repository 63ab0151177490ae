/*
 * Acts as the top of a view tree: it fixes its own id as "root" with no parent, defaults its width
 * to full, always reports full height, and picks its layout resource and scroll wrapper by whether
 * it is styled or scrollable. Next to its children it keeps four indexes: the nodes it was given
 * and their text items, plus the selectable string elements and menu elements that addElement
 * sorts in. Copying rebuilds the node indexes by walking the cloned children, so they follow the
 * tree the copy holds.
 */
package app.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import action.ParamMap;
import app.registry.FeatureList;
import app.registry.ModuleList;
import app.registry.PluginList;
import app.registry.ServiceList;
import app.util.StringUtils;
import elements.MenuElement;
import elements.StringElement;
import ir.sybevio.root.R;
import layout2.Dimension;
import layout2.Element;
import layout2.Spacing;
import layout2.SpacingValue;

public class RootLayout extends LinearWidget {

    /**
     * Returned by getDefaultMargin when the base class gives no default margin.
     */
    private static final Spacing DEFAULT_PADDING = new Spacing(4, 4, 4, 4);

    /**
     * Returned by getPadding, not used as a margin, when a styled root has no padding of its own.
     */
    private static final SpacingValue DEFAULT_MARGIN = new SpacingValue(4, 4, 4, 4);

    /**
     * Width used when no width attribute is set.
     */
    private static final Dimension DEFAULT_SIZE = Dimension.of("full");



    /**
     * Returned by getHeight for every root, whatever its attributes say.
     */
    private static final Dimension FULL_SIZE = Dimension.of("full");

    /**
     * Two scroll wrappers built once, one with background "none" and one with "box"; getWrapper
     * hands out these same instances each time.
     */
    private ScrollLayout noBackgroundLayout;
    private ScrollLayout boxLayout;

    /**
     * Every node recorded through insertView or collectNodes; itemIndex holds the subset that are
     * TextItem.
     */
    private FeatureList nodeIndex;

    private ModuleList itemIndex;

    /**
     * Filled only by addElement and replaced on copy; collectNodes resets both this and
     * decorationIndex to empty lists.
     */
    private PluginList shapeIndex;

    private ServiceList decorationIndex;

    public RootLayout(ParamMap attrs) {
        super(attrs, ViewType.ROOT);

        this.noBackgroundLayout = new ScrollLayout(ParamMap.create().with("background", "none"));
        this.boxLayout = new ScrollLayout(ParamMap.create().with("background", "box"));

        // Assigned after super, so these fixed values replace anything the base constructor set.
        this.id = "root";
        this.parent = null;

        this.nodeIndex = new FeatureList();
        this.itemIndex = new ModuleList();

        this.shapeIndex = new PluginList();
        this.decorationIndex = new ServiceList();

    }

    // Rebuilds the node indexes from the whole child tree.
    private void collectNodes() {
        // All four indexes start empty, so nodes from an earlier tree and any shape or decoration
        // entries are dropped before the walk.
        this.nodeIndex = new FeatureList();
        this.itemIndex = new ModuleList();

        this.shapeIndex = new PluginList();
        this.decorationIndex = new ServiceList();

        // Only the children are walked; the root itself is never added to its own indexes.
        for(UniversalView child:children.getItems()) {
            collectRecursive(child);
        }
    }

    /**
     * Depth-first in pre-order: each node is indexed before its descendants, and only LayoutView
     * nodes are opened, e.g. a layout A holding text items B and C is recorded as A, B, C.
     */
    private void collectRecursive(UniversalView item) {
        indexNode(item);
        if(item instanceof LayoutView) {
            for(UniversalView child:((LayoutView) item).children.getItems()) {
                collectRecursive(child);
            }
        }
    }

    /**
     * A TextItem lands in both nodeIndex and itemIndex; any other view only in nodeIndex.
     */
    private void indexNode(UniversalView item) {
        nodeIndex.add(item);
        if(item instanceof TextItem) {
            itemIndex.add((TextItem) item);
        }
    }

    @Override
    public SpacingValue getPadding() {
        SpacingValue padding = super.getPadding();
        // Only a styled root without its own padding gets the 4-unit default; an unstyled root
        // returns the base padding, null included.
        if(padding == null && isStyled()) {
            return DEFAULT_MARGIN;
        } else {
            return padding;
        }
    }

    @Override
    protected void readAttributes(ParamMap attrs) {
        super.readAttributes(attrs);

        // Fills in only a missing or empty background: a scrollable root gets "none", a
        // non-scrollable one "box"; a given background is kept.
        if(StringUtils.isEmpty(this.background)) {
            if(isScrollable()) {
                this.background = "none";
            } else {
                this.background = "box";
            }
        }
    }

    @Override
    public Dimension getWidth() {
        Dimension size = super.getWidth();
        if(size == null) {
            return DEFAULT_SIZE;

        } else {
            return size;
        }
    }

    @Override
    public LayoutView getWrapper() {
        // A non-scrollable root has no wrapper; a scrollable one gets the background-less wrapper
        // when styled and the boxed one when not.
        if(isScrollable()) {
            if (isStyled()) {
                return this.noBackgroundLayout;

            } else {
                return this.boxLayout;

            }
        } else {
            return null;
        }
    }

    @Override
    public void applyViewSettings(View view) {
        super.applyViewSettings(view);

        // The inflated view must be a ViewGroup, and for a non-scrollable root a LinearLayout, or
        // these casts throw.
        ViewGroup container = (ViewGroup) view;

        if(!isScrollable()) {
            LinearLayout linearLayout = (LinearLayout) container;
            // A weight sum of 100 lets child weights read as percentages of the height, e.g. a
            // child with weight 25 takes a quarter.
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setWeightSum(100.0f);
        }
    }

    @Override
    public boolean insertView(UniversalView view) {
        // Only the inserted view itself is indexed, before the base insert runs; its descendants
        // are picked up only when collectNodes walks the tree on copy.
        indexNode(view);
        return super.insertView(view);
    }

    /**
     * Sorts an element by kind: multiline ones become child views, selectable ones go to
     * shapeIndex, MenuElement ones to decorationIndex, and anything else is refused with false.
     * Multiline is tested first, so a multiline selectable element is only inserted.
     */
    public boolean addElement(Element el) {

        boolean flowing = el.isMultiline();

        if(flowing) {
            // A multiline element must also be a UniversalView or this cast throws.
            UniversalView view = (UniversalView) el;
            return insertView(view);

        }

        boolean alignable = el.isSelectable();

        if(alignable) {
            PluginList shapeIndex = getShapeIndex();
            // A selectable element must be a StringElement or this cast throws.
            StringElement opt = (StringElement) el;
            shapeIndex.add(opt);
        } else {

            if(el instanceof MenuElement) {
                ServiceList decorationIndex = getDecorationIndex();
                MenuElement image = (MenuElement) el;
                decorationIndex.add(image);
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public RootLayout copy() {
        // The clone is built from the same attributes, so it starts with its own wrappers and
        // empty indexes before copyInto fills it.
        RootLayout clone = new RootLayout(getAttributes());
        copyInto(clone);
        return clone;
    }

    protected void copyInto(RootLayout el) {
        super.copyInto(el);
        // collectNodes empties all four indexes, so it has to run before shapeIndex and
        // decorationIndex are set, or those two would be wiped.
        el.collectNodes();
        // These two come from create() on this root's lists, not from the cloned tree, because
        // addElement stores their entries without making them child views.
        el.shapeIndex = this.shapeIndex.create();
        el.decorationIndex = this.decorationIndex.create();
    }

    @Override
    public Spacing getDefaultMargin() {
        Spacing defMargin = super.getDefaultMargin();
        // Falls back to the 4-unit Spacing when the base class has no default margin.
        if(defMargin == null) {
            return DEFAULT_PADDING;
        } else {
            return defMargin;
        }
    }

    @Override
    public int getLayoutResId() {
        if(isStyled()) {
            return R.layout.universal_root;
        } else {
            return R.layout.universal_root_nobg;
        }
    }

    /**
     * Returns the live list; collectNodes swaps in a new instance, so a caller holding the old one
     * won't see later rebuilds.
     */
    public FeatureList getNodeIndex() {
        return nodeIndex;
    }

    public ServiceList getDecorationIndex() {
        return decorationIndex;
    }

    public PluginList getShapeIndex() {
        return shapeIndex;
    }

    @Override
    public Dimension getHeight() {
        return FULL_SIZE;
    }
}
