/*
 * Shows a piece of marked-up text whose source string is parsed into a MarkupNode tree, with the
 * display text rebuilt lazily from that tree. The `upToDate` flag tracks whether the cached `text`
 * still matches the tree: setters that change content call markDirty, and any read (getText,
 * findNode, getRoot, buildSpanList) rebuilds first. applyToView turns the text into a spannable,
 * sets per-run fonts by bidi direction, adds highlights for the observed lines, and sets line
 * spacing and auto-size. refresh posts a fresh value on a lazily made LiveData so observers
 * redraw; optional attributes land in a lazily made TextStyle.
 */
package app.view;

import android.graphics.Typeface;
import android.icu.text.Bidi;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import action.Card;
import action.MarkupNode;
import action.ParamMap;
import action.SoundAsset;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import app.model.SelectableRange;
import app.model.SelectableRangeList;
import app.model2.Language;
import app.settings.AppSettings;
import app.util.StringUtils;
import elements.StringElement;
import ir.sybevio.root.R;
import ir.sybevio.root.liveviews.TextViewLive;
import layout2.Dimension;
import quiz.answer.RuleNode;
import quiz.answer.ViewBinder;
import spans.TypefaceSpans;

import java.util.ArrayList;
import java.util.List;

public class TextItem extends UniversalView implements ElementSource {
    /**
     * Shared empty list that setLines stores in place of null, so `lines` is never null once
     * setLines has run.
     */
    private static final ArrayList<String> EMPTY_LIST = new ArrayList<>();
    protected static final Dimension FULL_SIZE = Dimension.of("full");
    protected static final Dimension CONTENT_SIZE = Dimension.of("content");
    /**
     * Wrapper that getWrapper falls back to when the tree has interactive nodes; it sizes the item
     * to its content in both directions.
     */
    private static final RelativeWidget WRAP_CONTENT_PARAMS = new RelativeWidget(
            action.ParamMap.create().with("width", "content").with("height", "content")
    );
    /**
     * The raw string last passed to setText; copyTo re-parses it for the copy, and saveImage
     * parses it if no tree exists yet.
     */
    private String sourceKey;
    /**
     * Parsed tree of the text, or null when the text is empty; every node lookup and collection
     * goes through it.
     */
    private MarkupNode root;
    /**
     * True while `text` matches the tree; markDirty clears it and refreshText sets it again.
     */
    private boolean upToDate;
    private String sound;
    private TextStyle style2;
    /**
     * Font languages for left-to-right and right-to-left runs, or null when unset; a non-null
     * englishFont turns on the bidi font pass in applyToView.
     */
    private Language englishFont;
    private Language persianFont;
    private MediatorLiveData<ArrayList<String>> linesLiveData = null;
    private MutableLiveData<Long> updateTime = null;
    /**
     * Null until setLines first runs; after that it is never null.
     */
    private ArrayList<String> lines = null;

    private ArrayList<ViewBinder> listeners = null;

    public TextItem(ParamMap params, String id) {
        this(params, id, UniversalView.ViewType.TEXTVIEW);
    }

    /**
     * Refreshes only when the new list differs by size or content. For example, [a, b] replaced by
     * [b, a] has the same size and contains every old entry, so no refresh happens.
     */
    private void setLines(ArrayList<String> newLines) {
        ArrayList<String> pre = lines;
        lines = (newLines == null) ? EMPTY_LIST : newLines;
        if(pre == null || lines.size() != pre.size() || !lines.containsAll(pre)) {
            refresh();
        }
    }

    /**
     * Puts an invisible direction mark at the start so the paragraph's base direction follows the
     * style's direction; adds nothing when no direction is set.
     */
    private void appendDirectionMark(StringBuilder builder) {
        TextDirection d = getDirection();
        if(d == null) {
            return;
        }
        switch(d) {
            case LTR:
                // left-to-right mark
                builder.append("\u200e");
                break;
            case RTL:
                // right-to-left mark
                builder.append("\u200f");
                break;
            default:
                break;
        }
    }

    /**
     * Uses the ICU Bidi on API 29 and up when the class is present, and java.text.Bidi otherwise.
     * Any exception is printed and swallowed, which leaves the spannable with no font spans.
     */
    private void applyBidi(SpannableStringBuilder spannable, String plainText) {
        try {
            if(StringUtils.classExists("android.icu.text.Bidi") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                applyBidiIcu(spannable, plainText);
            } else {
                applyBidiJava(spannable, plainText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the text into directional runs under a left-to-right paragraph, where an even level
     * means a left-to-right run. Fonts go only to runs that run against the item's language
     * direction, or to every run when the language has no direction. For example, with an RTL
     * language applyEnglish is true and applyPersian is false, so only even-level runs get
     * englishFont and right-to-left runs keep the view's typeface.
     */
    private void applyBidiIcu(SpannableStringBuilder spannable, String plainText) {
        Bidi bidi = new Bidi(plainText,  Bidi.DIRECTION_LEFT_TO_RIGHT);
        int runCount = bidi.getRunCount();
        Language lang = getLanguage();
        TextDirection direction = (lang != null) ? lang.getTextDirection() : null;
        boolean applyEnglish = (direction == null || direction == TextDirection.RTL);
        boolean applyPersian = (direction == null || direction == TextDirection.LTR);
        Typeface englishFont = AppSettings.FontSizes.getFontManager().getTypefaceForLanguage(this.englishFont, AppSettings.FontRole.ENGLISH);
        Typeface persianFont = AppSettings.FontSizes.getFontManager().getTypefaceForLanguage(this.persianFont, AppSettings.FontRole.PERSIAN);
        for (int i = 0; i < runCount; i++) {
            boolean isLtr = (bidi.getRunLevel(i) %2) == 0;
            if(applyEnglish && isLtr) {
                TypefaceSpans.setTypeface(bidi.getRunStart(i), bidi.getRunLimit(i), englishFont, spannable);
            } else if(applyPersian && !isLtr) {
                TypefaceSpans.setTypeface(bidi.getRunStart(i), bidi.getRunLimit(i), persianFont, spannable);
            }
        }
    }

    /**
     * Same run logic with java.text.Bidi. Run start and limit are char offsets into plainText,
     * which match the spannable because the spannable was built from that same string.
     */
    private void applyBidiJava(SpannableStringBuilder spannable, String plainText) {
        java.text.Bidi bidi = new java.text.Bidi(plainText,  java.text.Bidi.DIRECTION_LEFT_TO_RIGHT);
        int runCount = bidi.getRunCount();
        Language lang = getLanguage();
        TextDirection direction = (lang != null) ? lang.getTextDirection() : null;
        boolean applyEnglish = (direction == null || direction == TextDirection.RTL);
        boolean applyPersian = (direction == null || direction == TextDirection.LTR);
        Typeface englishFont = AppSettings.FontSizes.getFontManager().getTypefaceForLanguage(this.englishFont, AppSettings.FontRole.ENGLISH);
        Typeface persianFont = AppSettings.FontSizes.getFontManager().getTypefaceForLanguage(this.persianFont, AppSettings.FontRole.PERSIAN);
        for (int i = 0; i < runCount; i++) {
            boolean isLtr = (bidi.getRunLevel(i) %2) == 0;
            if(applyEnglish && isLtr) {
                TypefaceSpans.setTypeface(bidi.getRunStart(i), bidi.getRunLimit(i), englishFont, spannable);
            } else if(applyPersian && !isLtr) {
                TypefaceSpans.setTypeface(bidi.getRunStart(i), bidi.getRunLimit(i), persianFont, spannable);
            }
        }
    }

    /**
     * Rebuilds the text only when dirty or forced. The flag is set before refresh(), so a getText
     * call made during the refresh returns the cached text rather than building it again. A
     * missing tree gives null text.
     */
    private void refreshText(boolean force) {
        if(!force && this.upToDate) {
            return;
        }
        if(root == null) {
            text = null;
            this.upToDate = true;
            refresh();
            return;
        }
        StringBuilder builder = new StringBuilder();
        appendDirectionMark(builder);
        root.buildText(builder);
        text = builder.toString();
        this.upToDate = true;
        refresh();
    }

    /**
     * Does nothing for an unknown or null id. findNode brings the text up to date first; marking
     * it dirty afterwards makes the next read rebuild it with the new node text.
     */
    public void setNodeText(String id, String newText) {
        MarkupNode node = findNode(id);
        if(node == null) {
            return;
        }
        node.setText(newText);
        markDirty();
        refresh();
    }

    /**
     * An unknown language name is stored as null. For the left-to-right slot, null also turns off
     * the font pass in applyToView.
     */
    public void setLanguage(String lang, boolean rtl) {
        Language value = Language.fromEnglishName(lang);
        if(value == Language.UNKNOWN) {
            value = null;
        }
        if(rtl) {
            this.persianFont = value;
        } else {
            this.englishFont = value;
        }
    }

    /**
     * Each optional attribute creates the style only when it is present. A direction or gravity
     * value the code does not recognise still creates the style but leaves that field null. For
     * example, gravity "center" becomes CENTER_HORIZONTAL.
     */
    @Override
    protected void readAttributes(ParamMap params) {
        super.readAttributes(params);
        sound = getStringOr("sound", sound);
        String direction = getStringOr("direction", null);
        if (StringUtils.isNotEmpty(direction)) {
            ensureStyle();
            if("rtl".equals(direction)) {
                style2.direction = TextDirection.RTL;
            } else if("ltr".equals(direction)) {
                style2.direction = TextDirection.LTR;
            }
        }
        String gravity = getStringOr("gravity", null);
        if (StringUtils.isNotEmpty(gravity)) {
            ensureStyle();
            switch(gravity) {
                case "right":
                    style2.gravity = Gravity.RIGHT;
                    break;
                case "left":
                    style2.gravity = Gravity.LEFT;
                    break;
                case "center":
                    style2.gravity = Gravity.CENTER_HORIZONTAL;
                    break;
            }
        }
        Integer l_s = getIntegerValue("line-spacing");
        if(l_s != null) {
            ensureStyle();
            style2.lineSpacing = l_s;
        }
        Integer m_l = getIntegerValue("max-lines");
        if(m_l != null) {
            ensureStyle();
            style2.maxLines = m_l;
        }
        Boolean a_s = getBooleanOr("auto-size", null);
        if(a_s != null) {
            ensureStyle();
            style2.autoSize = a_s;
        }
        // Read as raw values and mapped to languages by setLanguage: the ltr entry fills the
        // left-to-right slot and the rtl entry the right-to-left slot.
        String ltrLang = getRawValue("ltr-language");
        if(StringUtils.isNotEmpty(ltrLang)) {
            setLanguage(ltrLang, false);
        }
        String rtlLang = getRawValue("rtl-language");
        if(StringUtils.isNotEmpty(rtlLang)) {
            setLanguage(rtlLang, true);
        }
    }

    private void ensureStyle() {
        if(style2 == null) {
            style2 = new TextStyle();
        }
    }

    /**
     * Sets the node's bold state. It only refreshes and does not mark the cached text dirty,
     * unlike setNodeText and setNodeValue.
     */
    public void setNodeFlag(String id, boolean value) {
        MarkupNode node = findNode(id);
        if(node == null) {
            return;
        }
        node.setBold(value);
        refresh();
    }

    /**
     * Sets the node's color from the string and refreshes; the cached text is kept.
     */
    public void setNodeString(String id, String value) {
        MarkupNode node = findNode(id);
        if(node == null) {
            return;
        }
        node.setColor(value);
        refresh();
    }

    /**
     * Sets the node's italic state and refreshes without rebuilding the text.
     */
    public void setNodeEnabled(String id, boolean value) {
        MarkupNode node = findNode(id);
        if(node == null) {
            return;
        }
        node.setItalic(value);
        refresh();
    }

    /**
     * Changes the node's visibility and marks the text dirty, so the next read rebuilds it from
     * the tree.
     */
    public void setNodeValue(String id, String value) {
        MarkupNode node = findNode(id);
        if(node == null) {
            return;
        }
        node.setVisibility(value);
        markDirty();
        refresh();
    }

    /**
     * Null text is shown as empty. The line spacing multiplier is 1.3 plus lineSpacing/100, so a
     * line-spacing of 20 gives 1.5. Auto-size, when on, ranges from 10sp up to the level-5 font
     * size in 1sp steps.
     */
    public void applyToView(TextView tv) {
        String plainText = getText();
        if(plainText == null) {
            plainText = "";
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder(plainText);

        if(englishFont != null) {
            applyBidi(spannable, plainText);
        }
        // With no page the highlight color is null, and it is passed on as null together with the
        // current lines.
        Card wrapperCard = page;
        Integer color = (wrapperCard != null) ? wrapperCard.getHighlightColor() : null;
        applyLines(spannable, new Pair<>(lines, color));
        tv.setText(spannable);

        Integer lineSpacing = getLineSpacing();
        if(lineSpacing == null) {
            tv.setLineSpacing(0, 1f);
            tv.setLineSpacing(0, 1.3f);
        } else if(lineSpacing != null) {
            tv.setLineSpacing(0, 1f);
            tv.setLineSpacing(0, 1.3f + lineSpacing / 100f);
        }
        if(style2 !=  null) {
            if(style2.autoSize != null && style2.autoSize) {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 10, (int)AppSettings.FontSizes.getFontSizeForLevel(5), 1, TypedValue.COMPLEX_UNIT_SP);
            }
        }
    }

    /**
     * Gravity is applied only to LinearLayout params; other layout params pass through unchanged.
     */
    @Override
    public ViewGroup.LayoutParams applyLayoutParams(ViewGroup.LayoutParams lp) {
        Integer gravity = getGravity();
        if(gravity != null && lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams)lp).gravity = gravity;
        }
        return super.applyLayoutParams(lp);
    }

    /**
     * Falls back to full width when no width is set.
     */
    @Override
    public Dimension getWidth() {
        Dimension d = super.getWidth();
        return (d != null) ? d : FULL_SIZE;
    }

    /**
     * An explicit wrapper wins; otherwise the item is wrapped to content only when its tree has
     * interactive nodes.
     */
    @Override
    public LayoutView getWrapper() {
        LayoutView params = super.getWrapper();
        if(params != null) {
            return params;
        }
        if(root != null && root.hasInteractive()) {
            return WRAP_CONTENT_PARAMS;
        }
        return null;
    }

    /**
     * Text size is set in pixels from the settings. A max-lines value sets both lines and
     * maxLines, which fixes the height to that many lines. A TextViewLive is then bound to this
     * item.
     */
    @Override
    public void applyViewSettings(View v) {
        super.applyViewSettings(v);
        if(v instanceof AppCompatTextView) {
            AppCompatTextView tv = (AppCompatTextView)v;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppSettings.FontSizes.getDefaultFontSize());
            AppSettings.FontSizes.getFontManager().setTypeface(tv, getLanguage(), AppSettings.FontSizes.DEFAULT_ROLE);
            if(style2 != null && style2.maxLines != null) {
                tv.setLines(style2.maxLines);
                tv.setMaxLines(style2.maxLines);
            }
        }
        if(v instanceof TextViewLive) {
            ((TextViewLive)v).setContent(this);
        }
    }

    @Override
    public String getText() {
        ensureUpToDate();
        return text;
    }

    /**
     * The list is created on the first call whatever the observer is, but only ViewBinder
     * observers are added to it.
     */
    public void addListener(RuleNode observer) {
        if(listeners == null) {
            listeners = new ArrayList<>(1);
        }
        if(observer instanceof ViewBinder) {
            listeners.add((ViewBinder) observer);
        }
    }

    /**
     * No tree means no spans. Otherwise the tree applies its spans, given the lines, the highlight
     * color and the language.
     */
    public void applyLines(SpannableStringBuilder builder, Pair<List<String>,Integer> values) {
        if(root == null) {
            return;
        }
        root.applyAll(builder, values, getLanguage());
    }

    /**
     * The copy gets the same attributes and a null id, then has its fields filled by copyTo.
     */
    @Override
    public TextItem copy() {
        TextItem item = new TextItem(getAttributes(), null);
        copyTo(item);
        return item;
    }

    /**
     * The style is copied field by field so that changing the copy leaves the original alone.
     * Re-parsing sourceKey gives the copy its own tree. Lines, listeners and the LiveData objects
     * are not copied.
     */
    protected void copyTo(TextItem item) {
        super.copyInto(item);
        if(style2 != null) {
            item.style2 = new TextStyle();
            item.style2.direction = style2.direction;
            item.style2.gravity = style2.gravity;
            item.style2.lineSpacing = style2.lineSpacing;
            item.style2.maxLines = style2.maxLines;
            item.style2.autoSize = style2.autoSize;
        }
        item.text = null;
        item.setText(sourceKey);
        item.sound = sound;
        item.englishFont = englishFont;
        item.persianFont = persianFont;
    }

    /**
     * Every field is nullable, and null means the attribute was not given.
     */
    public class TextStyle {
        TextDirection direction;
        Integer gravity;
        Integer lineSpacing;
        Integer maxLines;
        Boolean autoSize;
    }

    /**
     * Parses the source text here when it was set but no tree exists yet, then rebuilds the
     * display text at once.
     */
    @Override
    public boolean saveImage(Card parent) {
        boolean ok = super.saveImage(parent);
        if(StringUtils.isNotEmpty(sourceKey) && root == null) {
            root = new MarkupNode(StringUtils.normalizeText(sourceKey));
            markDirty();
            ensureUpToDate();
        }
        return ok;
    }

    @Override
    public void setText(String text) {
        sourceKey = text;
        // The new text is parsed now; its display text is rebuilt on the next read.
        root = StringUtils.isNotEmpty(text) ? new MarkupNode(StringUtils.normalizeText(text)) : null;
        markDirty();
    }

    /**
     * Once a non-null style source is set, the text is taken from a sibling string element.
     */
    @Override
    public void setStyle(RootLayout source) {
        super.setStyle(source);
        if(source != null) {
            resolveSource();
        }
    }

    /**
     * Returns null rather than an empty list when there are no span nodes.
     */
    public SelectableRangeList buildSpanList() {
        // Brings the text up to date first, so that the nodes' positions (the ranges' pages) are set.
        ensureUpToDate();
        SelectableRangeList result = new SelectableRangeList();
        ArrayList<MarkupNode> list = new ArrayList<>();
        if(root != null) {
            root.collectSpanRanges(list);
        }
        if(list.size() > 0) {
            for (MarkupNode node : list) {
                MarkupNode.SpanRange span = node.getRange();
                result.add(new SelectableRange(this, node.getTagName(), span.getFrom(), span.getTo(),
                        node.getStart(), node.getEnd()));
            }
        }
        return !result.isEmpty() ? result : null;
    }

    /**
     * Returns null for a null id or an empty item; otherwise the tree searches by tag name after
     * the text is rebuilt.
     */
    public MarkupNode findNode(String id) {
        ensureUpToDate();
        return (id != null && root != null) ?
                root.findByTagName(id) : null;
    }

    /**
     * Returns the tree's dropdown nodes, or null when there is no tree; the list can be empty.
     */
    public List<MarkupNode> getAllNodes() {
        if(root != null) {
            ArrayList<MarkupNode> list = new ArrayList<>();
            root.collectDropdowns(list);
            return list;
        } else {
            return null;
        }
    }

    /**
     * Returns the tree's droppable nodes, or null when there is no tree.
     */
    public List<MarkupNode> getNodes() {
        if(root != null) {
            ArrayList<MarkupNode> list = new ArrayList<>();
            root.collectDroppables(list);
            return list;
        } else {
            return null;
        }
    }

    /**
     * Returns the tree's editable nodes, or null when there is no tree.
     */
    public List<MarkupNode> getDescendants() {
        if(root != null) {
            ArrayList<MarkupNode> list = new ArrayList<>();
            root.collectEditables(list);
            return list;
        } else {
            return null;
        }
    }

    /**
     * postValue may be called from any thread and delivers on the main thread. Several quick posts
     * may reach observers as only the last value.
     */
    public void refresh() {
        super.refresh();
        if(updateTime == null) {
            updateTime = new MutableLiveData<>();
        }
        updateTime.postValue(getRandomId());
    }

    /**
     * Brings the text up to date first, so the returned tree has been through buildText.
     */
    public MarkupNode getRoot() {
        ensureUpToDate();
        return root;
    }

    /**
     * Uses the string-load id, or the item's name when that is null. The sibling is resolved
     * before its text is read, and nothing changes if no sibling is found.
     */
    protected void resolveSource() {
        String id = getStringLoad();
        if(id == null) {
            id = getName();
        }
        if(StringUtils.isNotEmpty(id)) {
            StringElement lItem = findSibling(id);
            if(lItem != null) {
                lItem.resolve();
                setText(lItem.getText());
            }
        }
    }

    /**
     * Falls back to content height when no height is set.
     */
    @Override
    public Dimension getHeight() {
        Dimension d = super.getHeight();
        return (d != null) ? d : CONTENT_SIZE;
    }

    /**
     * The mediator forwards a source's values to setLines only while the mediator is itself
     * observed; each call adds one more source.
     */
    public void observeLines(MutableLiveData<ArrayList<String>> data) {
        if(linesLiveData == null) {
            linesLiveData = new MediatorLiveData<>();
        }
        linesLiveData.addSource(data, this::setLines);
    }

    public TextItem(ParamMap attrs, String styleId, ViewType viewType) {
        super(attrs, styleId, "text", viewType);
    }

    protected TextItem(ParamMap attrs, String styleId, String type, ViewType viewType) {
        super(attrs, styleId, type, viewType);
    }

    private MediatorLiveData<ArrayList<String>> createLinesLiveData() {
        return this.linesLiveData = new MediatorLiveData<>();
    }

    /**
     * Starts with a random id as its value, so a new observer gets a value at once.
     */
    private MutableLiveData<Long> createUpdateTimeLiveData() {
        return updateTime = new MutableLiveData<>(Long.valueOf(getRandomId()));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.universal_textview;
    }

    /**
     * Unlike findNode, this does not bring the text up to date first.
     */
    public boolean hasNode(String tag) {
        return root != null && root.hasTagName(tag);
    }

    public void ensureUpToDate() {
        refreshText(false);
    }

    public ArrayList<String> getLines() {
        return lines;
    }

    /**
     * Returns the "sound" attribute value.
     */
    @Override
    public String getElementName() {
        return sound;
    }

    public SoundAsset getDataSource() {
        return ElementLookup.findSoundElement(this);
    }

    public void markDirty() {
        this.upToDate = false;
    }

    /**
     * Returns -1 when there is no tree.
     */
    public long getNodeId() {
        return (root != null) ? root.getIdCounter() : -1;
    }

    public TextDirection getDirection() {
        return style2 != null ? style2.direction : null;
    }

    public Integer getGravity() {
        return style2 != null ? style2.gravity : null;
    }

    public ArrayList<ViewBinder> getListeners() {
        return listeners;
    }

    public Integer getLineSpacing() {
        return style2 != null ? style2.lineSpacing : null;
    }

    public MediatorLiveData<ArrayList<String>> getLinesLiveData() { return (linesLiveData != null) ? linesLiveData : createLinesLiveData(); }

    public MutableLiveData<Long> getRefreshSignal() { return (updateTime != null) ? updateTime : createUpdateTimeLiveData(); }
}
