/*
 * Models one card of a section: navigation targets, display options, actions, assets and root
 * layout content, read from the card tag and filled in by the parser. Base paths come from the
 * owning section. A card whose load is *dynamic can fetch a separate document at runtime through
 * loadDynamic, then takes over the content, navigation targets and assets of that document's first
 * card.
 */
package action;

import app.action.ActionFactory;
import app.cardcontroller.DocumentLoader;
import app.util.StringUtils;
import app.view.RootLayout;
import app.view.TextDirection;
import cache.request.MemoryCache;
import cache.request.ResourceRequest;
import cache.source.RemoteUrlSource;
import navigation.Destination;
import navigation.RunnerContext;

import java.io.IOException;

public class Card extends Element {

    /**
     * Non-null after construction; the parser and link handling append to it directly.
     */
    private ActionList actions;
    /**
     * Null until the first asset is added; getAsset handles the null case.
     */
    private ElementList<Asset> assets;

    private String button;
    private String interfaceName;
    private String back;
    private String menuStyle;
    private String next;
    private String previous;
    private Integer background;

    private Integer stepNumber;
    private Integer highlightColor;
    private TextDirection direction;
    private Boolean stackable;
    private RootLayout content;

    private Step section;

    public Card(ParamMap param, Step section) {
        super(param);

        // Set after the base constructor has already run readAttributes, so readAttributes must
        // not rely on these fields or on section.
        actions = new ActionList();
        assets = null;
        this.section = section;
    }

    /**
     * Shares the source's content and asset list instead of duplicating them, re-pointing the root
     * layout's page and each asset's card to this card.
     */
    private void inheritFrom(Card card) {
        if ("*dynamic".equals(load)) {
            setContent(card.getContent());
            this.content.setPage(this);
            this.back = card.back;
            this.previous = card.previous;
            this.next = card.next;
            this.button = card.button;

            this.assets = card.assets;
            if (this.assets != null) {
                for (Asset im : assets.getItems()) {
                    im.setCard(this);
                }
            }

        } else {
            // For a card that is not dynamic, load is moved to fallbackLoad, so hasLoad becomes
            // false.
            fallbackLoad = load;
            load = null;
        }
    }

    @Override
    protected void readAttributes(ParamMap param) {
        super.readAttributes(param);

        button = getStringOr("button", button);
        interfaceName = getStringOr("interface", interfaceName);
        back = getStringOr("back", back);
        menuStyle = getStringOr("menu-style", menuStyle);

        // menustyle is consulted only when menu-style gave nothing, so if both keys are present
        // menustyle stays among the leftover attributes.
        if (menuStyle == null) {menuStyle = getStringOr("menustyle", menuStyle);}

        highlightColor = getColorOr("highlight-color", highlightColor);
        stackable = getBooleanOr("stackable", stackable);
        stepNumber = getIntegerOr("step-number", stepNumber);
        next = getStringOr("next", next);
        previous = getStringOr("previous", previous);

        // Only the exact strings rtl and ltr change the direction; other values leave it as it
        // was, and getDirection treats unset as LTR.
        String directionStr = getStringOr("direction", null);
        if (StringUtils.isNotEmpty(directionStr)) {
            if ("rtl".equals(directionStr)) {
                direction = TextDirection.RTL;

            } else if ("ltr".equals(directionStr)) {
                direction = TextDirection.LTR;
            }
        }

        // Unlike the other fields this defaults to null, so each re-read of attributes without a
        // background key clears it.
        background = getColorOr("background", null);
    }

    public void addAsset(Asset value) {
        if(value == null) {return;}
        if (assets == null) {assets = new ElementList<>();}
        assets.add(value);
    }

    /**
     * Returns one action that goes to the card named by back, or null when there is no back
     * target.
     */
    public app.action.Action[] getBackIcons(RunnerContext rc) {
        return StringUtils.isNotEmpty(back) ? new app.action.Action[]{ActionFactory.createGotoCard(back, rc)} : null;
    }

    public void addAction(action.Action action) { actions.add(action);}

    public ActionList getActions() { return actions;}

    public Asset getAsset(String key) {
        return (assets == null) ? null : assets.get(key);
    }

    public Integer getBackground() {return background;}

    @Override
    public String getBasePath() {return section != null ? section.getBasePath() : super.getBasePath();}

    public String getButton() {return button;}

    /**
     * Both source helpers need a section; they combine its id with this card's id.
     */
    public Destination getSourceRef() {return new Destination(section.getId(), getId());}

    public String getSourceName() {return Destination.join(section.getId(), getId());}

    public TextDirection getDirection() {return direction == null ? TextDirection.LTR : direction;}

    public Integer getHighlightColor() {return highlightColor;}

    public String getInterfaceName() { return interfaceName;}

    public String getMenuStyle() {
        return StringUtils.isNotEmpty(menuStyle) ? menuStyle : "thumbnail";
    }

    public String getNext() {return next;}

    public Step getSection() {return section;}

    public String getPrevious() {return previous;}

    public RootLayout getContent() {return content;}

    public Integer getStepNumber() {return stepNumber;}

    public boolean hasBack() {return StringUtils.isNotEmpty(back);}

    /**
     * flat-mode is not consumed by readAttributes, so it is read from the leftover attributes; an
     * absent key gives false.
     */
    public boolean isFlatMode() { return StringUtils.orDefault(getBoolean("flat-mode"), false);}

    public boolean isStackable() { return stackable != null && stackable; }

    /**
     * A card whose content is loaded on the fly ("*dynamic") can be loaded again.
     */
    public boolean isRefreshable() { return "*dynamic".equals(load); }

    /**
     * Refreshing runs the card again, which loads its content again.
     */
    public app.action.Action[] getRefreshActions(RunnerContext rc) {
        return new app.action.Action[]{ActionFactory.createGotoCard("self", rc)};
    }

    /**
     * Resolves the content file named by the resource key, opens it as a remote source tied to
     * this card, loads it with the section's document, then inherits from the first card of the
     * first section. An empty value, an IOException, an unsuccessful load or a bundle with no
     * sections or cards returns false and leaves the card unchanged.
     */
    public boolean loadDynamic(android.content.Context context, MemoryCache memoryCache) {
        if ("*dynamic".equals(load)) {
            ResourceRequest rr = new ResourceRequest(memoryCache, "@.card.content.file");
            rr.load();

            if(StringUtils.isEmpty(rr.getValueString())) {return false;}

            DocumentLoader dl = new DocumentLoader();
            RemoteUrlSource remoteUrlSource;

            try {
                remoteUrlSource = new RemoteUrlSource(this, context, rr.getValueString());

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            DocumentLoader.LoadResult result = dl.load("", remoteUrlSource, section.getDocument());

            if (result == DocumentLoader.LoadResult.LOADED) {
                Bundle2 bundle = dl.getDocument().getBundle();

                if (bundle != null) {
                    StepList sections = bundle.getSections();

                    if (sections != null && sections.size() > 0) {
                        ElementList<Card> cards = sections.get(0).getChildren();
                        if (cards != null && cards.size() > 0) {
                            inheritFrom(cards.get(0));
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Asks every view in the content's node index to commit pending edits; does nothing without
     * content or an index.
     */
    public void releaseContent() {
        if(content != null && content.getNodeIndex() != null) {
            for(layout2.Element v : content.getNodeIndex().getItems()) {
                v.commitEdit();
            }
        }
    }

    public void setSection(Step section) {
        this.section = section;
    }

    public void setContent(RootLayout content) {
        this.content = content;
    }
}
