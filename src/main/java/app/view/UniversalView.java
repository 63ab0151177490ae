/*
 * Turns a ParamMap of layout attributes into a styled Android view. readAttributes reads each
 * attribute over the value already held, and optional styling goes into two lazily created
 * holders, Background and Cell. applyLayoutParams fills a parent's LayoutParams with size, weight,
 * gravity and margins. applyViewSettings then applies id, visibility, padding, colours, a
 * drawable, elevation, cell tags, a click hook and an optional tiled image to the created View,
 * which is held only weakly. copy and copyInto duplicate the model, and refresh replaces its
 * random id.
 */
package app.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import action.ImageAsset;
import action.ParamMap;
import ui.binding.MultiClickListener;
import cache.source.PackedFileLoader;
import ir.sybevio.root.MyApp;
import ir.sybevio.root.R;
import layout2.Dimension;
import layout2.Element;
import layout2.Spacing;
import layout2.SpacingValue;
import app.model2.Language;
import app.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class UniversalView extends Element {
    /**
     * FULL and CONTENT fill a null width or height in applyLayoutParams; NONE is the base default
     * size.
     */
    private static final Dimension FULL = Dimension.of("full");
    private static final Dimension CONTENT = Dimension.of("content");
    private static final Dimension NONE = Dimension.of("none");
    /**
     * Chosen at random at construction and replaced by refresh; being atomic, get and set need no
     * extra locking.
     */
    private final AtomicLong randomId;
    protected final UniversalView.ViewType type;
    private Alignment alignment;
    protected String background;
    protected String behaviour;
    protected String color;
    private Language language;
    protected String parent;
    private Spacing margin;
    /**
     * Optional outer layout picked by the wrapper attribute in applyWrapper.
     */
    private LayoutView wrapper;
    protected SpacingValue padding;
    protected String group;
    private String stringLoad;
    private Boolean hidden;
    protected Dimension width;
    protected Dimension height;
    private String data;
    /**
     * Cell and Background stay null until an attribute needs them, so their getters return null
     * for unstyled views.
     */
    private Cell cell;
    private Background backgroundStyle;
    /**
     * Weak, so this model does not keep a detached Android view alive.
     */
    protected WeakReference<View> viewRef = null;

    public UniversalView(ParamMap params, String text, String tag) {
        this(params, text, tag, UniversalView.ViewType.VIEW);
    }

    public UniversalView(ParamMap params, String text, String tag, final UniversalView.ViewType type) {
        super(params, text, tag);
        this.type = type;
        // Fields still null after the superclass constructor get defaults: group "1", parent
        // "root" (the id insertView compares against), and the sizes chosen by subclasses.
        if (this.group == null) {
            this.group = "1";
        }

        if (this.parent == null) {
            this.parent = "root";
        }

        if (this.width == null) {
            this.width = this.getDefaultWidth();
        }

        // Height is tested through getHeight, which subclasses may override, while width is tested
        // on the field directly.
        if (this.getHeight() == null) {
            this.height = this.getDefaultHeight();
        }

        // Each instance starts with its own random id.
        this.randomId = new AtomicLong((new Random()).nextLong());
    }

    private void applyWrapper(final String wrapperName) {
        // An empty or missing name keeps the current wrapper. Any other name first clears it, so
        // an unrecognised name leaves no wrapper.
        if (StringUtils.isEmpty(wrapperName)) {
            return;
        }
        this.wrapper = null;
        switch(wrapperName) {
            // Both names build a full-width constraint layout; "pro-full" also fills the height,
            // while "pro" wraps its content.
            case "pro-full":
                this.wrapper = (new ConstraintLayoutElement(ParamMap.create().with("width", "full").with("height", "full")));
                return;
            case "pro":
                this.wrapper = (new ConstraintLayoutElement(ParamMap.create().with("width", "full").with("height", "content")));
                return;
        }
    }

    private void ensureBackgroundStyle() {
        if (this.backgroundStyle == null) {
            this.backgroundStyle = new Background();
        }

    }

    private void ensureCell() {
        if (this.cell == null) {
            this.cell = new Cell();
        }

    }

    @Override
    protected void readAttributes(ParamMap params) {
        super.readAttributes(params);
        // Each attribute falls back to the value already held, so a ParamMap without a key leaves
        // that field unchanged.
        this.hidden = this.getBooleanOr("hidden", this.hidden);
        this.group = this.getStringOr("group", this.group);
        this.parent = this.getStringOr("parent", this.parent);
        String defaultAlignment = null;
        this.applyWrapper(this.getStringOr("wrapper", null));
        this.background = this.getStringOr("background", this.background);
        this.color = this.getStringOr("color", this.color);
        this.behaviour = this.getStringOr("behaviour", this.behaviour);
        this.stringLoad = this.getStringOr("string-load", this.stringLoad);
        this.width = this.getDimension2("width", this.width);
        this.height = this.getDimension2("height", this.height);
        // "0" maps to the shared Spacing.ZERO instead of being parsed; a missing or empty value
        // keeps the current margin.
        String value = this.getStringOr("margin", null);
        if (StringUtils.isNotEmpty(value)) {
            if ("0".equals(value)) {
                this.margin = Spacing.ZERO;
            } else {
                this.margin = new Spacing(value);
            }
        }

        value = this.getStringOr("padding", null);
        if (StringUtils.isNotEmpty(value)) {
            if ("0".equals(value)) {
                this.padding = SpacingValue.ZERO2;
            } else {
                this.padding = new SpacingValue(value);
            }
        }

        // Background colour, radius, stroke, stroke colour and elevation each create the
        // Background holder only when present. Radius, stroke and elevation are parsed as dp and
        // turned into pixels in applyViewSettings.
        Integer number = this.getColorOr("background-color", null);
        if (number != null) {
            this.ensureBackgroundStyle();
            this.backgroundStyle.fillColor = number;
        }

        number = Dimension.parseDp(this.getStringOr("radius", null));
        if (number != null) {
            this.ensureBackgroundStyle();
            this.backgroundStyle.radius = number;
        }

        number = Dimension.parseDp(this.getStringOr("stroke", null));
        if (number != null) {
            this.ensureBackgroundStyle();
            this.backgroundStyle.stroke = number;
        }

        number = this.getColorOr("stroke-color", null);
        if (number != null) {
            this.ensureBackgroundStyle();
            this.backgroundStyle.strokeColor = number;
        }

        number = Dimension.parseDp(this.getStringOr("elevation", null));
        if (number != null) {
            this.ensureBackgroundStyle();
            this.backgroundStyle.elevation = number;
        }

        // Read raw; setLanguage turns an unknown name into null.
        value = this.getRawValue("language");
        if (StringUtils.isNotEmpty(value)) {
            this.setLanguage(value);
        }

        // The cell settings alternate-row-color, span and cell-background are likewise stored only
        // when given, and later become view tags.
        Boolean alternateRowColor = this.getBooleanOr("alternate-row-color", null);
        if (alternateRowColor != null) {
            this.ensureCell();
            this.cell.alternateRowColor = alternateRowColor;
        }

        Integer cellValue = this.getIntegerOr("span", null);
        if (cellValue != null) {
            this.ensureCell();
            this.cell.span = cellValue;
        }

        cellValue = this.getColorOr("cell-background", null);
        if (cellValue != null) {
            this.ensureCell();
            this.cell.cellBackground = cellValue;
        }

        this.data = this.getStringOr("data", this.data);
        // Alignment comes from "float", falling back to the current alignment as text, or to null
        // when none is set yet.
        Alignment currentAlignment = this.alignment;
        String alignmentValue;
        if (currentAlignment != null) {
            alignmentValue = currentAlignment.toString();
        } else {
            alignmentValue = defaultAlignment;
        }

        this.alignment = Alignment.fromString(this.getStringOr("float", alignmentValue));
    }

    public ViewGroup.LayoutParams applyLayoutParams(ViewGroup.LayoutParams params) {
        params.width = this.getWidth().getValue();
        params.height = this.getHeight().getValue();
        // A null width or height is set to full or content here, so the weight check below can
        // read both.
        if (this.width == null) {
            this.width = FULL;
        }
        if (this.height == null) {
            this.height = CONTENT;
        }
        if (params instanceof LinearLayout.LayoutParams) {
            final LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
            // When either size is a percentage, its percent becomes the LinearLayout weight, with
            // height taking precedence. For example, width 50% with height 30% uses the height's
            // percent.
            if (this.width.isPercent() || this.height.isPercent()) {
                linearParams.weight = (this.height.isPercent() ? this.height : this.width).getPercent();
            }
            // Only the five listed alignments set gravity; null or any other value leaves the
            // params' gravity untouched.
            final Alignment currentAlignment = this.getAlignment();
            if (currentAlignment != null) {
                switch (currentAlignment) {
                    case RIGHT:
                        linearParams.gravity = Gravity.RIGHT;
                        break;
                    case CENTER:
                        linearParams.gravity = Gravity.CENTER;
                        break;
                    case LEFT:
                        linearParams.gravity = Gravity.LEFT;
                        break;
                    case TOP:
                        linearParams.gravity = Gravity.TOP;
                        break;
                    case BOTTOM:
                        linearParams.gravity = Gravity.BOTTOM;
                        break;
                    default:
                        break;
                }
            }
        }

        // Margins come from getMargin, which falls back to getDefaultMargin (null here). Without a
        // margin attribute, the params' margins stay as they were.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            final Spacing spacing = this.getMargin();
            if (spacing != null) {
                marginParams.setMargins(spacing.getLeft(), spacing.getTop(), spacing.getRight(), spacing.getBottom());
            }
        }

        return params;
    }

    public void applyViewSettings(final View view) {
        // The view is recorded first, so passing null clears the weak reference and returns.
        this.setViewRef(view);
        if (view == null) {
            return;
        }
        // Each call gives the view a freshly generated id.
        view.setId(generateViewId());
        // 8 and 0 are View.GONE and View.VISIBLE, so hidden views also take no space.
        view.setVisibility(this.isHidden() ? 8 : 0);
        final Spacing spacing = this.getPadding();
        if (spacing != null) {
            view.setPadding(spacing.getLeft(), spacing.getTop(), spacing.getRight(), spacing.getBottom());
        }

        // A background that parses as a colour paints the view; "none", "dynamic" or other text
        // yields null and paints nothing here.
        final Integer backgroundColor = this.getBackgroundColor();
        if (backgroundColor != null) {
            view.setBackgroundColor(backgroundColor.intValue());
        }

        // With "dynamic", a GradientDrawable built from the Background holder replaces any earlier
        // background. The stroke needs both width and colour, and radius and stroke are converted
        // from dp.
        if ("dynamic".equals(this.background)) {
            GradientDrawable drawable = new GradientDrawable();
            if (this.getFillColor() != null) {
                drawable.setColor(this.getFillColor().intValue());
            }

            if (this.getRadius() != null) {
                drawable.setCornerRadius(Dimension.dpToPx(this.getRadius().intValue()));
            }

            if (this.getStroke() != null && this.getStrokeColor() != null) {
                drawable.setStroke(Dimension.dpToPx(this.getStroke().intValue()), this.getStrokeColor().intValue());
            }

            view.setBackground(drawable);
        }

        // Elevation needs API 21; the bounds outline gives the shadow the view's rectangle.
        if (Build.VERSION.SDK_INT >= 21 && this.getElevation() != null) {
            view.setOutlineProvider(ViewOutlineProvider.BOUNDS);
            view.setElevation(StringUtils.dpToPx(this.getElevation().intValue()));
        }

        // Cell settings are passed on as view tags, and alternate rows are marked only when the
        // flag is explicitly false.
        if (this.cell != null) {
            if (this.cell.span != null) {
                view.setTag(R.id.VIEW_TAG_SPAN, this.cell.span);
            }

            if (this.cell.cellBackground != null) {
                view.setTag(R.id.VIEW_TAG_CELL_BACKGROUND, this.cell.cellBackground);
            }

            if (this.cell.alternateRowColor != null && !this.cell.alternateRowColor.booleanValue()) {
                view.setTag(R.id.VIEW_TAG_DISABLE_ALTERNATE, true);
            }
        }

        // Clicks on the view are routed to onViewCreated, which does nothing in this class.
        MultiClickListener.attach(view, this::onViewCreated);
        // A tile is loaded only when the name resolves to an image and the view has a context. If
        // the loader cannot be built, the method returns without a tile.
        final String tileName = this.getAttributeValue("background-tile");
        if (StringUtils.isNotEmpty(tileName) && view.getContext() != null) {
            final ImageAsset image = this.findImage(tileName);
            if (image != null) {
                PackedFileLoader loader = null;

                try {
                    loader = new PackedFileLoader(image, view.getContext());
                } catch (RuntimeException e) {
                    return;
                }

                if (loader != null) {
                    // The target is kept as a view tag so it is not collected while the tile loads
                    ImageBackgroundTarget target = new ImageBackgroundTarget(view);
                    view.setTag(R.id.VIEW_TAG_TARGET_TILE, target);
                    loader.load(MyApp.picassoInstance()).into(target);
                }
            }
        }
    }

    public void applyGroupTag(final ViewGroup group) {
        // The span tag is also set on the enclosing group, but only when a span was given.
        if (this.cell != null && this.cell.span != null) {
            group.setTag(R.id.VIEW_TAG_SPAN, this.cell.span);
        }
    }

    private static int generateViewId() {
        return ViewCompat.generateViewId();
    }

    public Language getLanguage() {
        return this.language;
    }

    public void setLanguage(String languageName) {
        // Unknown names map to null, so getLanguage returns either a known language or null.
        this.language = Language.fromEnglishName(languageName);
        if (this.language == Language.UNKNOWN) {
            this.language = null;
        }
    }

    public Spacing getMargin() {
        return this.margin == null ? this.getDefaultMargin() : this.margin;
    }

    public SpacingValue getPadding() {
        return this.padding;
    }

    public String getParent() {
        return this.parent;
    }

    public Integer getRadius() {
        return this.backgroundStyle != null ? this.backgroundStyle.radius : null;
    }

    public int getLayoutResId() {
        return R.layout.universal_view;
    }

    public String getStringLoad() {
        return this.stringLoad;
    }

    public Integer getStroke() {
        return this.backgroundStyle != null ? this.backgroundStyle.stroke : null;
    }

    public Integer getStrokeColor() {
        return this.backgroundStyle != null ? this.backgroundStyle.strokeColor : null;
    }

    public UniversalView.ViewType getType() {
        return this.type;
    }

    public void setViewRef(View view) {
        // A null view clears the reference, and the same view keeps the existing reference, so
        // repeated calls allocate nothing new.
        if (view == null) {
            this.viewRef = null;
        } else {
            if (this.viewRef == null || this.viewRef.get() != view) {
                this.viewRef = new WeakReference<>(view);
            }
        }
    }

    @Override
    public UniversalView copy() {
        // Built with the three-argument constructor, so the copy's type is VIEW; LayoutView
        // overrides copy to keep LAYOUT.
        final UniversalView copy = new UniversalView(this.getAttributes(), this.text, this.tag);
        this.copyInto(copy);
        return copy;
    }

    protected void copyInto(UniversalView target) {
        // Dimension, Spacing and Language values are assigned by reference, while the wrapper is
        // copied. The Cell and Background holders are rebuilt field by field, so changing the
        // copy's styling does not reach this view.
        super.copyTo(target);
        target.hidden = this.hidden;
        target.group = this.group;
        target.parent = this.parent;
        target.background = this.background;
        target.color = this.color;
        target.behaviour = this.behaviour;
        target.width = this.width;
        target.height = this.height;
        target.margin = this.margin;
        target.padding = this.padding;
        target.language = this.language;
        target.alignment = this.alignment;
        target.wrapper = this.wrapper != null ? this.wrapper.copy() : null;
        target.stringLoad = this.stringLoad;
        if (this.cell != null) {
            target.cell = new Cell();
            target.cell.span = this.cell.span;
            target.cell.cellBackground = this.cell.cellBackground;
            target.cell.alternateRowColor = this.cell.alternateRowColor;
        }

        if (this.backgroundStyle != null) {
            target.backgroundStyle = new Background();
            target.backgroundStyle.radius = this.backgroundStyle.radius;
            target.backgroundStyle.fillColor = this.backgroundStyle.fillColor;
            target.backgroundStyle.stroke = this.backgroundStyle.stroke;
            target.backgroundStyle.strokeColor = this.backgroundStyle.strokeColor;
            target.backgroundStyle.elevation = this.backgroundStyle.elevation;
        }

    }

    public Alignment getAlignment() {
        return this.alignment;
    }

    public long getRandomId() {
        return this.randomId.get();
    }

    public Dimension getWidth() {
        return this.width;
    }

    public LayoutView getWrapper() {
        return this.wrapper;
    }

    public boolean isHidden() {
        // A hidden flag that was never set counts as visible.
        return this.hidden == null ? false : this.hidden.booleanValue();
    }

    /**
     * Hook for subclasses, called by the click listener attached in applyViewSettings.
     */
    public void onViewCreated(final View view) {
    }

    @Override
    public boolean isMultiline() {
        return true;
    }

    /**
     * The group attribute, default "1", also serves as the name.
     */
    public String getName() {
        return this.group;
    }

    public void refresh() {
        // Draws a new random value, so getRandomId changes after a refresh unless the draw happens
        // to repeat.
        this.randomId.set((new Random()).nextLong());
    }

    public View getView() {
        return this.viewRef != null ? this.viewRef.get() : null;
    }

    public Integer getFillColor() {
        return this.backgroundStyle != null ? this.backgroundStyle.fillColor : null;
    }

    public String getBehaviour() {
        return this.behaviour;
    }

    /**
     * NONE for both sizes here; LayoutView supplies content height and full width instead.
     */
    protected Dimension getDefaultHeight() {
        return NONE;
    }

    /**
     * No default margin here; a subclass may return one, used whenever no margin attribute is set.
     */
    public Spacing getDefaultMargin() {
        return null;
    }

    protected Dimension getDefaultWidth() {
        return NONE;
    }

    public Integer getElevation() {
        return this.backgroundStyle != null ? this.backgroundStyle.elevation : null;
    }

    public Integer getBackgroundColor() {
        // Color.parseColor throws for text that is not a colour, and that is mapped to null:
        // "#FF0000" gives red, "none" gives null.
        if (StringUtils.isEmpty(this.background)) {
            return null;
        } else {
            try {
                return Color.parseColor(this.background);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public Dimension getHeight() {
        return this.height;
    }

    /**
     * LayoutView passes LAYOUT to the constructor, while the three-argument constructor uses VIEW.
     */
    public enum ViewType {
        ROOT,
        VIEW,
        TEXTVIEW,
        EDIT,
        CHECKBOX,
        RADIO,
        TRUEFALSE,
        LAYOUT,
        DRAGS,
        RELATIVE,
        CONSTRAINT,
        FLOW,
        SCROLL,
        SCROLL_HORIZONTAL,
        TABLE,
        TABLE_FLEX,
        HORIZONTAL_LINE,
        IMAGE,
        PLAYER,
        RECORDER,
        BUTTON,
        SHAPE
    }

    /**
     * Filled by readAttributes: radius, stroke and elevation in dp, and fill and stroke colours as
     * ints.
     */
    private static class Background {
        private Integer radius;
        private Integer fillColor;
        private Integer stroke;
        private Integer strokeColor;
        private Integer elevation;
    }

    /**
     * Table cell settings, applied as view tags by applyViewSettings and applyGroupTag.
     */
    private static class Cell {
        private Integer span;
        private Integer cellBackground;
        private Boolean alternateRowColor;
    }
}
