/*
 * Layout element that adds a tag, text, relation and owning Card to the base element's attributes.
 * The constructor passes attributes up and stores the widget string as text. readAttributes adds
 * the relation attribute, and copy clones the element through copyTo, which subclasses extend.
 * saveImage replaces the load reference with the content it loads relative to the card and parks
 * the reference in fallbackLoad. commitEdit reverses that swap.
 */
package layout2;

import java.io.IOException;

import action.Asset;
import action.Card;
import action.ImageAsset;
import action.ParamMap;

import app.util.AppContext;
import app.util.StringUtils;

import app.view.RootLayout;

import cache.source.RemoteUrlSource;

import elements.StringElement;

public class Element extends action.Element {
    protected String   relation;
    protected Card     page;
    protected RootLayout    style;
    protected String   tag;
    protected String   text;

    public Element(ParamMap attributes, String widget, String tag) {
        super(attributes);

        setText(widget);
        this.tag = tag;
    }


    @Override
    protected void readAttributes(ParamMap attributes) {
        super.readAttributes(attributes);

        // The current relation is passed as the fallback value.
        relation = getStringOr("relation", relation);
    }

    /**
     * Resolves placeholders in the text; only string elements have any.
     */
    public boolean resolve() {
        return false;
    }

    public boolean isSelectable() {
        return false;
    }

    public boolean isMultiline() {
        return false;
    }

    public boolean isReadOnly() {
        return false;
    }

    public Element copy() {
        // Built from the same attributes and text; copyTo then copies tag, text, relation and
        // page.
        Element copy = new Element(getAttributes(), text, tag);
        copyTo(copy);
        return copy;
    }

    protected void copyTo(Element copy) {
        super.copyTo(copy);
        copy.tag = tag;
        copy.text = text;
        copy.relation = relation;
        copy.page = page;
    }

    /**
     * Returns null unless the name is non-empty, a page is set, and that page's asset of this name
     * is an image.
     */
    protected ImageAsset findImage(String name) {
        if (StringUtils.isNotEmpty(name) && page != null) {
            Asset asset = page.getAsset(name);
            if (asset != null && asset.getType() == Asset.AssetType.image)
                return (ImageAsset) asset;
        }
        return null;
    }

    public boolean saveImage(Card card) {
        if (StringUtils.isEmpty(load) || card == null)
            return false;

        // The card's document bytes and base path go to RemoteUrlSource with load; on IOException,
        // text and load stay unchanged and false is returned.
        byte[] responseData = card.getSection().getDocument().getData();
        try {
            RemoteUrlSource source = new RemoteUrlSource(card.getBasePath(), load, responseData, AppContext.getContext());

            setText(source.loadContent());
            // Moving load into fallbackLoad lets commitEdit restore it, and the null load makes
            // another saveImage return false.
            fallbackLoad = load;
            load = null;

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void commitEdit() {
        // Acts only after a successful saveImage: it clears the loaded text and puts the reference
        // back into load.
        if (load == null && fallbackLoad != null) {
            setText(null);
            load = fallbackLoad;
            fallbackLoad = null;
        }
    }

    public String getText() {
        return text;
    }

    public RootLayout getStyle() {
        return style;
    }

    public String getRelation() {
        return relation;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Any NullPointerException during the lookup, such as a missing style, yields null.
     */
    protected StringElement findSibling(String id) {
        try {
            return getStyle().getShapeIndex().get(id);
        } catch (NullPointerException e) {
            return null;
        }
    }

    public Card getPageData() {
        return page;
    }

    public void setStyle(RootLayout style) {
        this.style = style;
    }

    /**
     * Sets the id through the base class and returns this for chaining.
     */
    public Element setName(String name) {
        super.setId(name);

        return this;
    }

    public void setPage(Card page) {
        this.page = page;
    }
}
