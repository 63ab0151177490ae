/*
 * Parses a bracket markup string such as [name key="value"]text[/name] into a tree of MarkupNode
 * objects and turns it into styled Android text. Tag attributes set style bits, colors, sizes,
 * ranges and an input mode (editable, droppable or dropdown), and unknown keys are kept in a
 * ParamMap. Rendering takes two passes in a fixed order: buildText appends each node's visible
 * text to a StringBuilder and records the node's start and end offsets, then applyAll walks the
 * same tree and attaches spans over those offsets to a SpannableStringBuilder holding that text.
 * Nodes parsed from one root share a single AtomicLong that style changes increment, so
 * getIdCounter acts as a change counter for the whole tree. The collect and find methods walk the
 * tree depth-first, visiting a node before its children.
 */
package action;

import android.graphics.Typeface;
import android.text.InputType;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.Pair;

import app.model2.Language;
import app.settings.AppSettings;
import app.util.StringUtils;
import elements.ArrayElement;
import quiz.answer.AlternativeValue;
import quiz.answer.AnswerComparator;
import quiz.answer.ValueProvider;
import spans.AlignmentSpans;
import spans.BackgroundSpans;
import spans.BoxSpans;
import spans.CenteredBoxSpans;
import spans.CenteredTextSpans;
import spans.ForegroundSpans;
import spans.LabelSpans;
import spans.LeadingMarginSpans;
import spans.LineHeightSpans;
import spans.RelativeSizeSpans;
import spans.StrikethroughSpans;
import spans.StyleSpans;
import spans.SubSuperscriptSpans;
import spans.TypefaceSpans;
import spans.UnderlineSpans;
import ui.typeface.FontManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkupNode {

    /**
     * Comparator that respects both letter case and whitespace when matching answers.
     */
    public static final AnswerComparator STRICT_OPTIONS = new AnswerComparator(
            EnumSet.of(
                    AnswerComparator.MatchOption.CASE_SENSITIVE,
                    AnswerComparator.MatchOption.SPACE_SENSITIVE
            )
    );

    public static final AnswerComparator CASE_OPTIONS = new AnswerComparator(
            EnumSet.of(AnswerComparator.MatchOption.CASE_SENSITIVE)
    );

    public static final AnswerComparator TEXT_ONLY_OPTIONS = new AnswerComparator(
            EnumSet.of(AnswerComparator.MatchOption.TEXT_ONLY)
    );

    /**
     * Alias of CASE_OPTIONS, the same instance, so answer matching is case sensitive by default.
     */
    public static final AnswerComparator DEFAULT_OPTIONS = CASE_OPTIONS;

    /**
     * Interaction kind of a node; null means plain text, and when several mode attributes appear
     * on one tag, the last one parsed wins.
     */
    private enum InputMode {EDITABLE, DROPPABLE, DROPDOWN}

    /**
     * Alternative one matches an unescaped '[' followed by the tag name (group 1, no spaces or
     * ']'), the raw attributes (group 2), the body matched lazily (group 3) and the closing
     * [/name] that repeats group 1. Alternative two (group 4) takes a run of plain text in which
     * '[' may appear only when preceded by a backslash. Example: a[x k="1"]hi[/x] yields plain
     * "a", then tag "x" with attributes k="1" and body "hi". An unescaped '[' with no closing tag
     * matches neither alternative, so find skips that character and the text after it is read as
     * plain text.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("(?<!\\\\)\\[([^ \\]]*)\\s*([^]]*)?](.*?)\\[/\\1]|((?:[^\\[]|(?<=\\\\)\\[)+)", Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Captures key="value" pairs; values cannot contain a double quote, and a key may be empty.
     */
    private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("([a-zA-Z0-9_\\-]*)\\s*=\\s*\"([^\"]*)\"");

    /**
     * Offsets into the built text, set by buildText and read by every apply method, so buildText
     * must run before applyAll.
     */
    private int start;
    private int end;
    private InputMode mode;
    /**
     * Language code as returned by Language.getCode; it starts at 0 and is read back by
     * getLanguageAt through Language.fromCode.
     */
    private int language;

    /**
     * Run of '-' characters the same length as text, shown instead of a leaf's text when
     * visibility is disguise.
     */
    private String mask = null;
    // bits: 1 bold, 2 italic, 4 strike, 8 underline, 0x30 alignment, 0xc0 visibility,
    // 0x300 text direction, 0x400 superscript, 0x800 subscript
    private int styleFlags = 0;
    private Integer background = null;
    private Integer color = null;
    private Integer highlightColor = null;
    private Short lead = null;
    /**
     * Created lazily by the first hint, group, selection or classes setter, so every reader must
     * null-check it.
     */
    private NodeAttributes extras = null;
    /**
     * Filled from the "from" and "to" attributes; either end may be missing until both are given.
     */
    private SpanRange range = null;
    private Short width = null;
    private Float size = null;
    private IconSpec icon = null;
    /**
     * Each node starts with its own counter, and the constructors swap it for the parent's so a
     * whole parsed tree increments one shared value.
     */
    private AtomicLong idCounter = new AtomicLong(1L);
    /**
     * Attributes that setProperty does not recognise, read later through getAttribute.
     */
    private ParamMap attributes = null;

    private String tagName;
    private String text;
    private ArrayList<MarkupNode> children;

    private MarkupNode() {
        super();
    }

    /**
     * Sets both the stored language code and the text-direction bits from the same English
     * language name.
     */
    private void setLanguage(String language) {
        this.language = Language.fromEnglishName(language).getCode();
        setTextDirection(languageCode(Language.fromEnglishName(language)));
    }

    /**
     * Applies one tag attribute to this node; every case returns true, so the result never
     * suppresses the refresh in setPropertyAndRefresh. Colour and number parsers get the current
     * value as their default.
     */
    private boolean setProperty(String name, String value) {
        switch (name) {
            case "highlight-color":
                highlightColor = StringUtils.parseColorOrDefault(value, highlightColor);
                return true;
            case "group":
                if (StringUtils.isNotBlank(value)) setGroup(value);
                return true;
            case "hint":
                if (StringUtils.isNotBlank(value)) setHint(value);
                return true;
            // A non-blank selection switches the node to dropdown mode and stores the raw option
            // list, which applyDropdown later splits.
            case "selection": // last will win
                if (StringUtils.isNotBlank(value)) {
                    mode = InputMode.DROPDOWN;
                    setSelection(value);
                }
                return true;
            case "droppable":
                // A false or unparseable value leaves the current mode in place rather than
                // clearing it.
                if (StringUtils.parseBoolean(value, false)) mode = InputMode.DROPPABLE;
                return true;
            case "editable":
                if (StringUtils.parseBoolean(value, false)) mode = InputMode.EDITABLE;
                return true;
            case "from":
                // A value that is not an integer is ignored, leaving any existing range untouched.
                Integer start = StringUtils.parseIntegerOrDefault(value, null);
                if (start != null) {
                    SpanRange range = this.range;
                    if (range != null) {
                        range.setFrom(start);
                    } else
                        this.range = new SpanRange(start, null);
                }
                return true;
            case "to":
                Integer end = StringUtils.parseIntegerOrDefault(value, null);
                if (end != null) {
                    SpanRange range = this.range;
                    if (range != null) {
                        range.setTo(end);
                    } else
                        this.range = new SpanRange(null, end);
                }
                return true;
            case "size":
                setSize(value);
                return true;
            case "icon":
                // The current presence of an icon is the default for parsing, so an unparseable
                // value keeps things as they are; a false value never removes an existing
                // IconSpec, and a repeated true reuses it.
                if (StringUtils.parseBoolean(value, icon != null) && icon == null) icon = new IconSpec();
                return true;
            case "width":
                width = StringUtils.parseShortOrDefault(value, width);
                return true;
            case "lead":
                lead = StringUtils.parseShortOrDefault(value, lead);
                return true;
            case "background":
                background = StringUtils.parseColorOrDefault(value, background);
                return true;
            case "color":
                color = StringUtils.parseColorOrDefault(value, color);
                return true;
            case "align":
                setAlignment(value);
                return true;
            case "visibility":
                setVisibility(value);
                return true;
            case "language":
                setLanguage(value);
                return true;
            case "underline":
                setUnderline(StringUtils.parseBoolean(value, false));
                return true;
            case "superscript":
                setSuperscript(StringUtils.parseBoolean(value, false));
                return true;
            case "subscript":
                setSubscript(StringUtils.parseBoolean(value, false));
                return true;
            case "bold":
                setBold(StringUtils.parseBoolean(value, false));
                return true;
            case "italic":
                setItalic(StringUtils.parseBoolean(value, false));
                return true;
            case "strike":
                setStrike(StringUtils.parseBoolean(value, false));
                return true;
            default:
                // Unknown keys such as "input-type" are stored for later lookup instead of being
                // rejected.
                if (this.attributes == null) this.attributes = new ParamMap();
                this.attributes.with(name, value);
                return true;
        }
    }

    /**
     * Parsing passes refresh as false for each attribute and invalidates once after all of them.
     */
    private void setPropertyAndRefresh(String name, String value, boolean refresh) {
        boolean invalidate = setProperty(name, value);
        if (refresh && invalidate) invalidate();
    }

    /**
     * Named sizes are looked up case-insensitively in BundlePaths.SIZE_NAMES and mapped to the
     * factor at the same index of SCALE_FACTORS; any other value is parsed as a float multiplier.
     */
    private void setSize(String size) {
        if (StringUtils.isEmpty(size)) return;
        int index = 0;
        for (String sizeName : BundlePaths.SIZE_NAMES) {
            if (sizeName.equalsIgnoreCase(size)) {
                // A named size returns here without calling invalidate, unlike the numeric path
                // below.
                this.size = BundlePaths.SCALE_FACTORS[index];
                return;
            }
            index++;
        }
        try {
            this.size = Float.parseFloat(size);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        invalidate();
    }

    /**
     * Collects raw text depth-first, using only leaf text, so tag names, masks and icon glyphs
     * never appear in the result.
     */
    private void appendText(StringBuilder builder) {
        if (builder == null) return;
        if (hasChildren()) for (MarkupNode n : this.children) n.appendText(builder);
        else if (text != null) builder.append(text);
    }

    /**
     * Stores the code in bits 8 and 9; values outside 0 to 3 are ignored and do not invalidate.
     */
    private void setTextDirection(int code) {
        if (code < 0 || code > 3) return;
        this.styleFlags = (styleFlags & ~0x300) | (code << 8);
        invalidate();
    }

    /**
     * Maps a language to a direction code through its spell-check language: English 1, Persian 2,
     * anything else, null or UNKNOWN 0.
     */
    private int languageCode(Language language) {
        if (language == null || language == Language.UNKNOWN) return 0;
        switch (language.getSpellCheckLanguage()) {
            case ENGLISH:
                return 1;
            case PERSIAN:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Alignment bits 0 mean unset and add no span; 1 normal, 2 center, 3 opposite.
     */
    private void applyAlignment(SpannableStringBuilder builder) {
        int alignment = getAlignment();
        if (alignment > 0) {
            if (alignment == 2)
                AlignmentSpans.setAlignment(start, end, Layout.Alignment.ALIGN_CENTER, builder);
            else if (alignment == 1)
                AlignmentSpans.setAlignment(start, end, Layout.Alignment.ALIGN_NORMAL, builder);
            else if (alignment == 3)
                AlignmentSpans.setAlignment(start, end, Layout.Alignment.ALIGN_OPPOSITE, builder);
        }

    }

    private void applyBackground(SpannableStringBuilder builder) {
        if (this.background != null)
            BackgroundSpans.setBackgroundColor(start, end, this.background, builder);
    }

    /**
     * Adds a typeface span only when this node's direction differs from the surrounding language.
     * Example: a node set to English (direction 1) inside Persian text (code 2) gets the ENGLISH
     * font role, while the same node inside English text gets nothing.
     */
    private void applyTypeface(SpannableStringBuilder builder, Language language) {
        int direction = getTextDirection();
        int langCode = languageCode(language);

        if (direction == 0 || direction == langCode) return;
        // Without a surrounding language, a node whose direction matches the default font role
        // needs no span.
        if (language == null && direction == languageCodeOf(AppSettings.FontSizes.DEFAULT_ROLE)) return;
        FontManager fontManager = AppSettings.FontSizes.getFontManager();
        if (fontManager == null) return;
        Typeface typeface = fontManager.getTypeface(direction == 2 ? AppSettings.FontRole.PERSIAN : AppSettings.FontRole.ENGLISH);
        TypefaceSpans.setTypeface(start, end, typeface, builder);
    }

    /**
     * Reuses the existing mask while its length still matches the text, so only a change in length
     * rebuilds it.
     */
    private void updateMask() {
        if (this.text != null) {
            if (this.mask == null || this.mask.length() != this.text.length()) {
                char[] chars = new char[this.text.length()];
                Arrays.fill(chars, '-');
                this.mask = new String(chars);
            }
        } else {
            this.mask = "";
        }
    }

    /**
     * Sizes a dropdown by one of three sources in order: an explicit positive width, then the
     * split option list with the hint appended as one more candidate, then the hint length alone,
     * and finally a fixed 10.
     */
    private void applyDropdown(SpannableStringBuilder builder) {
        if (!isDropdown()) return;
        if (this.width != null && this.width > 0) {
            LineHeightSpans.setLineHeight(start, end, this.width, builder);
        } else {
            String options = getSelection();
            String hint = getHint();

            if (options != null) {
                String[] choices = ArrayElement.splitValues(options);
                if (hint != null) {
                    // The hint is added as one more candidate, so the box can also fit it as well
                    // as the options.
                    choices = Arrays.copyOf(choices, choices.length + 1);
                    choices[choices.length - 1] = hint;
                }
                LineHeightSpans.setLineHeights(start, end, choices, builder);
            } else {
                if (hint != null) {
                    LineHeightSpans.setLineHeight(start, end, hint.length(), builder);
                } else {
                    LineHeightSpans.setLineHeight(start, end, 10, builder);
                }
            }
        }
    }

    /**
     * A droppable without an explicit width is sized from its class list, one entry per class;
     * otherwise it uses the width, or 10 when none was given. A non-null width is used as is, even
     * when zero.
     */
    private void applyDroppable(SpannableStringBuilder builder) {
        if (!isDroppable()) return;
        List<String> classes = getClasses();

        if (this.width == null && classes != null && classes.size() > 0) {
            BoxSpans.setBoxWidths(start, end, classes.toArray(new String[classes.size()]), builder);
        } else {
            int uniformWidth = this.width != null ? this.width : 10;
            BoxSpans.setBoxWidth(start, end, uniformWidth, builder);
        }
    }

    /**
     * An editable box uses a positive width if set; otherwise it is sized from the alternatives of
     * its plain text plus the hint, much like applyDropdown.
     */
    private void applyEditable(SpannableStringBuilder builder) {
        if (!isEditable()) return;
        if (this.width != null && this.width > 0) {
            CenteredBoxSpans.setCenteredBoxWidth(start, end, this.width, builder);
        } else {
            String content = getPlainText();
            String hint = getHint();

            if (content != null) {
                // The node's text is split by AlternativeValue into its accepted answer variants,
                // which become the width candidates.
                String[] segments = new AlternativeValue(content).getValues();
                if (hint != null) {
                    segments = Arrays.copyOf(segments, segments.length + 1);
                    segments[segments.length - 1] = hint;
                }
                CenteredBoxSpans.setCenteredBoxWidths(start, end, segments, builder);
            } else {
                if (hint != null) {
                    CenteredBoxSpans.setCenteredBoxWidth(start, end, hint.length(), builder);
                } else {
                    CenteredBoxSpans.setCenteredBoxWidth(start, end, 10, builder);
                }
            }
        }
    }

    private void applyWidthSpan(SpannableStringBuilder builder) {
        if (!hasWidth()) return;
        CenteredTextSpans.setCenteredText(start, end, width, getAlignment(), builder);
    }

    /**
     * Icons receive their color through the label span in applyIcon, so no separate foreground
     * span is added for them.
     */
    private void applyColor(SpannableStringBuilder builder) {
        if (this.color != null && !hasIcon())
            ForegroundSpans.setForegroundColor(start, end, this.color, builder);
    }

    /**
     * Options pair a list of tag names with a default highlight color. A node whose tag name
     * appears in the list gets a background of its own highlight-color attribute, or else the
     * given default, or else the theme yellow. A name listed twice adds the span twice.
     */
    private void applyHighlight(SpannableStringBuilder builder, Pair<List<String>, Integer> options) {
        List<String> tagNames = options.first;
        Integer defaultColor = options.second;
        if (tagNames == null) return;
        if (defaultColor == null) defaultColor = AppSettings.ThemeColors.getHighlightYellow();

        for (String name : tagNames)
            if (name != null && name.equals(tagName)) {
                Integer color = getHighlightColor();
                BackgroundSpans.setBackgroundColor(start, end, color != null ? color : defaultColor, builder);
            }
    }

    /**
     * Needs buildText to have run first, because iconName is set there and used as the label text
     * here.
     */
    private void applyIcon(SpannableStringBuilder builder) {
        if (!hasIcon()) return;

        resolveIconText();
        if (StringUtils.isEmpty(this.icon.iconText)) return;
        Typeface typeface = AppSettings.FontSizes.getFontManager().getIconTypeface(this.icon.iconText);

        if (typeface != null) {
            LabelSpans.setLabel(start, end, this.icon.iconName, typeface, this.color, builder);
        }
    }

    private void applyLeadingMargin(SpannableStringBuilder builder) {
        if (this.lead != null && this.lead >= 1)
            LeadingMarginSpans.setLeadingMargin(start, end, this.lead, builder);
    }

    /**
     * Rebuilds the children list from the markup; plain runs become literal leaves with
     * backslash-escaped brackets restored, and tags become nested nodes parsed recursively from
     * their bodies. Every child gets this node's shared counter.
     */
    private boolean parseChildren(String text) {
        if (StringUtils.isEmpty(text)) return true;
        Matcher matcher = TAG_PATTERN.matcher(text);
        // Cleared first so a re-parse from setText replaces the old children instead of adding to
        // them.
        this.children = null;

        while (matcher.find()) {
            MarkupNode node;
            String escapedText = matcher.group(4);
            if (escapedText != null) {
                String unescaped = unescapeBrackets(escapedText);
                node = new MarkupNode(unescaped, true, this.idCounter);
            } else {
                String content = matcher.group(3);
                node = new MarkupNode(content != null ? content : "",
                        randomTag(matcher.group(1)), idCounter);

                String attrs = matcher.group(2);
                if (StringUtils.isNotBlank(attrs)) {
                    Matcher attributes = ATTRIBUTE_PATTERN.matcher(attrs);
                    while (attributes.find()) {
                        node.setPropertyAndRefresh(
                                attributes.group(1),
                                attributes.group(2),
                                false
                        );
                    }
                    // One invalidate for the whole attribute set, since each setProperty call
                    // above ran with refresh off.
                    node.invalidate();
                }
            }
            // store only if we have text, or non-empty tag
            if (StringUtils.isNotBlank(node.text) || StringUtils.isNotBlank(node.tagName)) {
                if (this.children == null) this.children = new ArrayList<>();
                this.children.add(node);
            }
        }
        return true;
    }

    private void applySize(SpannableStringBuilder builder) {
        if (this.size != null)
            RelativeSizeSpans.setRelativeSize(start, end, this.size, builder);
    }

    /**
     * A node whose range is empty, such as one with visibility none or no text, gets no spans at
     * all.
     */
    private void applySpans(SpannableStringBuilder builder) {
        if (end <= start) return;
        // Droppable, dropdown and fixed width are exclusive here, in that priority; the editable
        // box is added separately further down.
        if (isDroppable()) applyDroppable(builder);
        else if (isDropdown()) applyDropdown(builder);
        else if (hasWidth()) applyWidthSpan(builder);
        applyLeadingMargin(builder);
        applyAlignment(builder);
        applyBackground(builder);
        applyColor(builder);
        applyUnderline(builder);
        applyTextPosition(builder);
        applyStrike(builder);
        applyBoldItalic(builder);
        applyEditable(builder);
        applySize(builder);
        applyIcon(builder);
    }

    private void applyStrike(SpannableStringBuilder builder) {
        if (isStrike()) StrikethroughSpans.setStrikethrough(start, end, builder);
    }

    /**
     * Stores the alignment in bits 4 and 5; values outside 0 to 3 are ignored without
     * invalidating.
     */
    private void setAlignmentMode(int alignment) {
        if (alignment < 0 || alignment > 3) return;
        styleFlags = (styleFlags & ~0x30) | (alignment << 4);
        invalidate();
    }

    private void applyBoldItalic(SpannableStringBuilder builder) {
        boolean bold = isBold();
        boolean italic = isItalic();

        if (bold || italic) {
            if (bold && italic) {
                StyleSpans.setStyle(start, end, Typeface.BOLD_ITALIC, builder);
            } else if (bold) {
                StyleSpans.setStyle(start, end, Typeface.BOLD, builder);
            } else {
                StyleSpans.setStyle(start, end, Typeface.ITALIC, builder);
            }
        }
    }

    /**
     * Only "normal", "center" and "opposite" are recognised, and they match case-sensitively; any
     * other value leaves the alignment unchanged.
     */
    private void setAlignment(String align) {
        if (StringUtils.isEmpty(align)) return;

        if ("opposite".equals(align))
            setAlignmentMode(3);
        else if ("normal".equals(align))
            setAlignmentMode(1);
        else if ("center".equals(align))
            setAlignmentMode(2);
    }

    private void applyTextPosition(SpannableStringBuilder builder) {
        if (isSuperscript()) SubSuperscriptSpans.setSuperscript(start, end, builder);
        if (isSubscript()) SubSuperscriptSpans.setSubscript(start, end, builder);
    }

    private void applyUnderline(SpannableStringBuilder builder) {
        if (isUnderline()) UnderlineSpans.setUnderline(start, end, builder);
    }

    /**
     * Icon text comes from the node's trimmed plain text, and only the first time, because a set
     * iconText is never overwritten.
     */
    private void resolveIconText() {
        if (this.icon != null && this.icon.iconText == null) {
            String text = getPlainText();
            if (text != null) this.icon.iconText = text.trim();
        }
    }

    public void setItalic(boolean value) {
        if (value) this.styleFlags |= 2;
        else this.styleFlags &= ~2;
        invalidate();
    }

    /**
     * Depth-first search that returns the first node whose tag equals the given name, checking
     * this node before its children; an empty name finds nothing.
     */
    public MarkupNode findByTagName(String tagName) {
        if (StringUtils.isEmpty(tagName)) return null;
        if (tagName.equals(this.tagName)) return this;
        if (hasChildren()) {
            for (MarkupNode n : this.children) {
                MarkupNode found = n.findByTagName(tagName);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Appends dropdown nodes in document order, each before its descendants, into the caller's
     * list.
     */
    public void collectDropdowns(List<MarkupNode> nodes) {
        if (isDropdown()) nodes.add(this);
        if (hasChildren()) for (MarkupNode n : this.children) n.collectDropdowns(nodes);
    }

    public void setSelection(String value) {
        if (this.extras == null) this.extras = new NodeAttributes();
        this.extras.selection = value;
    }

    public void collectDroppables(List<MarkupNode> nodes) {
        if (isDroppable()) nodes.add(this);
        if (hasChildren()) for (MarkupNode n : this.children) n.collectDroppables(nodes);
    }

    /**
     * Maps the stored "input-type" attribute to Android InputType flags; a missing or unrecognised
     * value gives plain text.
     */
    public int getInputType() {
        String attr = getAttribute("input-type");
        if (attr == null) return InputType.TYPE_CLASS_TEXT;
        switch (attr) {
            case "email":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "phone":
                return InputType.TYPE_CLASS_PHONE;
            case "name":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
            case "date":
                return InputType.TYPE_CLASS_DATETIME;
        }
        return InputType.TYPE_CLASS_TEXT;
    }

    /**
     * Adds this node's spans, then its highlight and typeface, then recurses, so a parent's spans
     * are added before those of its children over the same range.
     */
    public void applyAll(SpannableStringBuilder builder, Pair<List<String>, Integer> values, Language language) {
        applySpans(builder);
        if (values != null) applyHighlight(builder, values);
        applyTypeface(builder, language);

        if (hasChildren()) {
            for (MarkupNode n : this.children) n.applyAll(builder, values, language);
        }
    }

    public void collectEditables(List<MarkupNode> nodes) {
        if (isEditable()) nodes.add(this);
        if (hasChildren()) for (MarkupNode n : this.children) n.collectEditables(nodes);
    }

    public void setStrike(boolean value) {
        if (value) this.styleFlags |= 4;
        else this.styleFlags &= ~4;
        invalidate();
    }

    public void setSubscript(boolean value) {
        if (value) this.styleFlags |= 0x800;
        else this.styleFlags &= ~0x800;
        invalidate();
    }

    /**
     * Never returns null: a node with no text and no children yields an empty string.
     */
    public String getPlainText() {
        StringBuilder builder = new StringBuilder();
        appendText(builder);
        return builder.toString();
    }

    public void setSuperscript(boolean value) {
        if (value) this.styleFlags |= 0x400;
        else this.styleFlags &= ~0x400;
        invalidate();
    }

    public void setUnderline(boolean value) {
        if (value) this.styleFlags |= 8;
        else this.styleFlags &= ~8;
        invalidate();
    }

    /**
     * Stores the visibility in bits 6 and 7: 0 show, 1 hidden, 2 none, 3 disguise.
     */
    public void setVisibilityMode(int visibility) {
        if (visibility < 0 || visibility > 3) return;
        this.styleFlags = (styleFlags & ~0xc0) | (visibility << 6);
        invalidate();
    }

    /**
     * Unrecognised values keep the current mode but still invalidate; recognised ones invalidate
     * twice.
     */
    public void setVisibility(String visibility) {
        if (StringUtils.isEmpty(visibility)) return;

        switch (visibility) {
            case "hidden":
                setVisibilityMode(1);
                break;
            case "none":
                setVisibilityMode(2);
                break;
            case "show":
                setVisibilityMode(0);
                break;
            case "disguise":
                setVisibilityMode(3);
                break;
        }

        invalidate();
    }

    /**
     * Unlike findByTagName, a null or blank name never matches this node itself.
     */
    public boolean hasTagName(String tagName) {
        if (StringUtils.isNotBlank(this.tagName) && this.tagName.equals(tagName)) return true;
        if (hasChildren()) {
            for (MarkupNode node : this.children) {
                if (node.hasTagName(tagName)) return true;
            }
        }
        return false;
    }

    /**
     * Finds the deepest child whose [start, end) range holds the position, using offsets from the
     * last buildText. It falls back to this node's own language when no child matches or the
     * matching child reports UNKNOWN.
     */
    public Language getLanguageAt(int position) {
        if (hasChildren()) {
            for (MarkupNode node : this.children) {
                if (node.getStart() <= position && position < node.getEnd()) {
                    Language lang = node.getLanguageAt(position);
                    if (lang != Language.UNKNOWN) return lang;
                }
            }
        }
        return Language.fromCode(this.getLanguage());
    }

    /**
     * Appends the provider's values to the class list without removing duplicates, so repeated
     * calls accumulate.
     */
    public void addClasses(ValueProvider values) {
        if (this.extras == null) this.extras = new NodeAttributes();
        String[] spaceKeys = values.getValue().getValues();
        if (spaceKeys != null) {
            if (this.extras.classes == null) this.extras.classes = new ArrayList<>();
            Collections.addAll(this.extras.classes, spaceKeys);
        }
    }

    /**
     * Only nodes whose range has both ends set are collected.
     */
    public void collectSpanRanges(ArrayList<MarkupNode> nodes) {
        if (this.range != null && this.range.isComplete()) nodes.add(this);
        if (hasChildren()) for (MarkupNode n : this.children) n.collectSpanRanges(nodes);
    }

    /**
     * Less common per-node settings, kept apart so plain nodes do not carry them.
     */
    private static class NodeAttributes {
        public String hint = null;
        /**
         * Same value that getGroup returns when no NodeAttributes exist, so nodes without extras
         * and nodes with extras but no group both report "1".
         */
        public String group = "1";
        public String selection = null;
        public List<String> classes = null;

        public NodeAttributes() {
            super();
        }
    }

    /**
     * Icon state: iconText is the lookup key, iconChar is the glyph the font manager returns for
     * it, and iconName is that glyph as a string.
     */
    private static class IconSpec {
        public String iconText = null;
        public char iconChar = 0;
        public String iconName = null;

        public IconSpec() {
            super();
        }
    }

    /**
     * Character range taken from the "from" and "to" attributes; either end may be null until both
     * are given.
     */
    public static class SpanRange {
        private Integer from;
        private Integer to;

        public SpanRange(Integer from, Integer to) {
            super();
            this.from = from;
            this.to = to;

        }

        public Integer getFrom() {
            return from;
        }

        public Integer getTo() {
            return to;
        }

        public boolean isComplete() {
            return this.from != null && this.to != null;
        }

        public void setFrom(Integer from) {
            this.from = from;
        }

        public void setTo(Integer to) {
            this.to = to;
        }
    }

    /**
     * A leaf's text is replaced directly; a node with a single child passes the text down, and one
     * with several children re-parses it as markup. A node with neither children nor text, such as
     * a tag with an empty body, is left unchanged.
     */
    public void setText(String newText) {
        if (newText == null) newText = "";
        if (isLeaf()) this.text = newText;
        else if (hasChildren()) {
            if (this.children.size() == 1) this.children.get(0).setText(newText);
            else {
                this.children = null;
                parseChildren(newText);
            }
        }
    }

    public String getText() {
        return this.text;
    }

    public void setBold(boolean value) {
        if (value) this.styleFlags |= 1;
        else this.styleFlags &= ~1;
        invalidate();
    }

    public void setColor(Integer value) {
        this.color = value;
        invalidate();
    }

    public boolean hasInteractive() {
        if (isEditable() || isDroppable() || isDropdown()) return true;
        if (hasChildren()) {
            for (MarkupNode node : this.children) {
                if (node.hasInteractive()) return true;
            }
        }
        return false;
    }

    /**
     * An unparseable color keeps the current color, since it is passed as the default.
     */
    public void setColor(String value) {
        this.color = StringUtils.parseColorOrDefault(value, this.color);
        invalidate();
    }

    /**
     * Records this node's start and end offsets around what it appends, so each node covers
     * exactly its own output.
     */
    public void buildText(StringBuilder builder) {
        if (builder == null) return;
        this.start = builder.length();
        int vis = getVisibility();

        // Disguise masks leaves only: a disguised node with children falls through to the branches
        // below and shows its text normally.
        if (isLeaf() && vis == 3) {
            updateMask();
            builder.append(this.mask);
        } else if (isEditable()) {
            // An editable node always contributes exactly one space, whatever its text, and its
            // box span later covers that space.
            builder.append(spaceText());
        } else if (hasIcon()) {
            // The glyph is looked up only once; later builds reuse the cached char and name.
            if (this.icon.iconName == null) {
                resolveIconText();
                this.icon.iconChar = AppSettings.FontSizes.getFontManager().getIconChar(this.icon.iconText);
                this.icon.iconName = String.valueOf(this.icon.iconChar);
            }
            builder.append(this.icon.iconChar);
        } else {
            // Visibility none (2) appends nothing, so start equals end; hidden (1) still appends
            // the text here.
            if (vis != 2) {
                if (hasChildren()) {
                    for (MarkupNode n : this.children) n.buildText(builder);
                } else if (this.text != null) {
                    builder.append(this.text);
                }
            }
        }

        this.end = builder.length();
    }

    public void setGroup(String group) {
        if (this.extras == null) this.extras = new NodeAttributes();
        this.extras.group = group;
    }

    public void setHint(String value) {
        if (this.extras == null) this.extras = new NodeAttributes();
        this.extras.hint = value;
    }

    public MarkupNode(String str) {
        this(str, false, null);
    }

    /**
     * With literal true the string is kept as plain text; otherwise it is parsed as markup. A null
     * counter keeps the node's own counter, which makes it the root of a new tree.
     */
    public MarkupNode(String str, boolean literal, AtomicLong idCounter) {
        this();
        this.text = null;
        this.children = null;
        this.tagName = null;

        if (idCounter != null) this.idCounter = idCounter;

        if (literal) {
            this.text = str;
        } else {
            if (!parseChildren(str)) {
                this.text = "PARSE ERROR!";
            }
        }
    }

    /**
     * Builds a tag node: its body is parsed into children, so text stays null even for plain
     * content.
     */
    public MarkupNode(String content, String tag, AtomicLong idCounter) {
        this();
        this.tagName = tag;
        this.text = null;
        this.children = null;

        if (idCounter != null) this.idCounter = idCounter;
        if (!parseChildren(content)) {
            this.text = "PARSE ERROR!";
        }
    }

    public Float getSize() {
        return size;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getHint() {
        return this.extras != null ? this.extras.hint : null;
    }

    /**
     * A tag node is never a leaf, because its content always lives in children.
     */
    public boolean isLeaf() {
        return !hasChildren() && this.text != null;
    }

    public boolean hasIcon() {
        return this.icon != null;
    }

    public boolean isDroppable() {
        return this.mode == InputMode.DROPPABLE;
    }

    public Short getWidth() {
        return width;
    }

    public boolean isDropdown() {
        return this.mode == InputMode.DROPDOWN;
    }

    public boolean isUnderline() {
        return (this.styleFlags & 8) == 8;
    }

    public boolean isBold() {
        return (this.styleFlags & 1) == 1;
    }

    public boolean isItalic() {
        return (this.styleFlags & 2) == 2;
    }

    private int getAlignment() {
        return (this.styleFlags & 0x30) >> 4;
    }

    public String getGroup() {
        if (this.extras != null) return this.extras.group;
        return "1";
    }

    private List<String> getClasses() {
        return this.extras != null ? this.extras.classes : null;
    }

    public boolean isEditable() {
        return this.mode == InputMode.EDITABLE;
    }

    public boolean hasWidth() {
        return this.width != null && this.width > 0;
    }

    public Integer getColor() {
        return color;
    }

    public String getSelection() {
        return this.extras != null ? this.extras.selection : null;
    }

    public long getIdCounter() {
        return this.idCounter != null ? this.idCounter.get() : 0L;
    }

    public boolean hasChildren() {
        return children != null && children.size() > 0;
    }

    public String getTagName() {
        return tagName;
    }

    public boolean isStrike() {
        return (this.styleFlags & 4) == 4;
    }

    public Integer getHighlightColor() {
        return this.highlightColor;
    }

    public int getVisibility() {
        return (this.styleFlags & 0xc0) >> 6;
    }

    public boolean isSubscript() {
        return (this.styleFlags & 0x800) == 0x800;
    }

    public boolean isSuperscript() {
        return (this.styleFlags & 0x400) == 0x400;
    }

    public int getLanguage() {
        return this.language;
    }

    private String getAttribute(String key) {
        return this.attributes != null ? this.attributes.get(key) : null;
    }

    public SpanRange getRange() {
        return range;
    }

    /**
     * Bumps the counter shared by the whole tree, marking that something affecting rendering
     * changed.
     */
    private void invalidate() {
        this.idCounter.incrementAndGet();
    }

    private String spaceText() {
        return " ";
    }

    private int getTextDirection() {
        return (this.styleFlags & 0x300) >> 8;
    }

    /**
     * Uses the same codes as languageCode, so a font role can be compared with a direction value.
     */
    private int languageCodeOf(AppSettings.FontRole role) {
        switch (role) {
            case ENGLISH:
                return 1;
            case PERSIAN:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * The tag name "?" is replaced by a random number from 0 to 1048575, giving that node a name
     * that usually differs from its siblings'.
     */
    private String randomTag(String tag) {
        if ("?".equals(tag)) {
            return String.valueOf(new Random().nextInt(1048576)); //2^20
        }
        return tag;
    }

    /**
     * Only "\[" is unescaped; other backslashes are kept as written.
     */
    private String unescapeBrackets(String text) {
        if (text.contains("\\[")) {
            return text.replace("\\[", "[");
        }
        return text;
    }
}
