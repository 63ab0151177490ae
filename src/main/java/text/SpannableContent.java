/*
 * Splits the markup into text runs and tags with one pattern, recursing into each tag's content so
 * that nested tags add their text and spans in place. Each recognised attribute of a tag becomes
 * one span covering all the text that the tag produced, with offsets counted from the start of
 * this content. Unrecognised attributes and unparsable values add nothing.
 */
package text;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.StringUtils;
import ui.text.spans.AlignmentItem;
import ui.text.spans.BackgroundColorItem;
import ui.text.spans.FixedWidthItem;
import ui.text.spans.ForegroundColorItem;
import ui.text.spans.LeadingMarginItem;
import ui.text.spans.RelativeSizeItem;
import ui.text.spans.SpanItem;
import ui.text.spans.StrikethroughItem;
import ui.text.spans.StyleSpanItem;
import ui.text.spans.UnderlineItem;

/**
 * Plain text plus its spans, read from the card markup that MarkupNode reads:
 * [name attr="value" ...]content[/name], tags nested in the content, "\[" for a literal bracket.
 * The attributes bold, italic, underline, strike ("true"), color, background (a colour), size (a
 * factor), lead (pixels), align (center, normal, opposite) and width (characters) style the tag's
 * text; others are ignored. For example, "a [b bold=\"true\"]big[/b] cat" gives "a big cat" with
 * bold over 2..5.
 */
public class SpannableContent {
    /**
     * Matches either an unescaped tag, whose content runs lazily up to the first closing tag of
     * the same name (group 1 is the name, 2 the attributes, 3 the content), or a run of text with
     * no bracket except escaped ones (group 4). An unescaped bracket that opens no complete tag
     * matches neither branch, so find skips it and it does not reach the text.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("(?<!\\\\)\\[([^ \\]]*)\\s*([^]]*)?](.*?)\\[/\\1]|((?:[^\\[]|(?<=\\\\)\\[)+)", Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Only quoted name="value" pairs count; anything else in the attribute part is passed over.
     */
    private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("([a-zA-Z0-9_\\-]*)\\s*=\\s*\"([^\"]*)\"");

    private final StringBuilder text = new StringBuilder();
    private final ArrayList<SpanItem> spans = new ArrayList<>();

    public SpannableContent(String markup) {
        parse(markup);
    }

    private void parse(String markup) {
        if (StringUtils.isEmpty(markup)) return;
        Matcher matcher = TAG_PATTERN.matcher(markup);
        while (matcher.find()) {
            if (matcher.group(4) != null) {
                text.append(matcher.group(4).replace("\\[", "["));
                continue;
            }
            // The start is taken before the recursion, so the span also covers the inner tags'
            // text, and inner spans are added first: italic around an underlined y after an x
            // gives underline 1..2, then italic 0..2.
            int start = text.length();
            parse(matcher.group(3));
            // A tag around no text gets no span: an empty exclusive span cannot be set.
            if (text.length() == start || matcher.group(2) == null) continue;
            Matcher attributes = ATTRIBUTE_PATTERN.matcher(matcher.group(2));
            while (attributes.find()) {
                SpanItem span = toSpan(attributes.group(1), attributes.group(2), start, text.length());
                if (span != null) spans.add(span);
            }
        }
    }

    private static SpanItem toSpan(String name, String value, int start, int end) {
        switch (name) {
            case "bold":
                // Only a value that parses as true makes a span; "false" or an unreadable value
                // gives none.
                return StringUtils.parseBoolean(value, false) ? new StyleSpanItem(SpanItem.SpanType.BOLD, start, end) : null;
            case "italic":
                return StringUtils.parseBoolean(value, false) ? new StyleSpanItem(SpanItem.SpanType.ITALIC, start, end) : null;
            case "underline":
                return StringUtils.parseBoolean(value, false) ? new UnderlineItem(start, end) : null;
            case "strike":
                return StringUtils.parseBoolean(value, false) ? new StrikethroughItem(start, end) : null;
            case "color":
            case "background":
                Integer color = StringUtils.parseColorOrDefault(value, null);
                if (color == null) return null;
                return "color".equals(name) ? new ForegroundColorItem(start, end, color) : new BackgroundColorItem(start, end, color);
            case "size":
                try {
                    return new RelativeSizeItem(start, end, Float.parseFloat(value));
                } catch (NumberFormatException e) {
                    return null;
                }
            case "lead":
                Integer lead = StringUtils.parseIntegerOrDefault(value, null);
                return lead == null ? null : new LeadingMarginItem(start, end, lead);
            case "width":
                Integer width = StringUtils.parseIntegerOrDefault(value, null);
                return width == null ? null : new FixedWidthItem(start, end, width);
            case "align":
                // Any align value other than these three names gives no span.
                SpanItem.SpanType type = "center".equals(value) ? SpanItem.SpanType.CENTER_ALIGN
                        : "opposite".equals(value) ? SpanItem.SpanType.OPPOSITE_ALIGN
                        : "normal".equals(value) ? SpanItem.SpanType.NORMAL_ALIGN : null;
                return type == null ? null : new AlignmentItem(type, start, end);
            default:
                return null;
        }
    }

    public void appendTo(StringBuilder builder) {
        builder.append(text);
    }

    /**
     * Span offsets are relative to this content's own text, not to whatever the builder passed to
     * appendTo already held.
     */
    public void collectSpans(List<SpanItem> list) {
        list.addAll(spans);
    }
}
