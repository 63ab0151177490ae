/*
 * Text element whose braced placeholders can be replaced by the text of other string elements,
 * found by name in the style's shape index. Resolution runs at most once per instance and resolves
 * referenced elements first, on demand. It also supplies trimmed value matching and a name setter
 * that returns the element for chaining.
 */
package elements;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import action.ElementList;
import action.ParamMap;

import app.util.StringUtils;
import app.view.RootLayout;

import layout2.Element;

public class StringElement extends Element {
    /**
     * Matches a brace pair with no closing brace inside. Group 1 is the inner text, possibly
     * empty.
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\{([^}]*)\\}");
    private boolean resolved;

    public StringElement(ParamMap attributes, String text) {
        super(attributes, text, "string");
    }

    protected StringElement(ParamMap attributes, String text, String type) {
        super(attributes, text, type);
    }

    /**
     * Returns the input unchanged when there is no style, no placeholder, or no shape index. For
     * "Hi {#user}!" where the element named user has text "Ann", the result is "Hi Ann!". "{}" is
     * removed, and "{ x }" is kept as "{x}". "{#gone}" with no such element becomes "#gone".
     */
    protected String resolvePlaceholders(String input) {
        RootLayout style = getStyle();
        if (style == null) {
            return input;
        }

        Matcher matcher = PLACEHOLDER_PATTERN.matcher(input);
        if (!matcher.find()) {
            return input;
        }

        StringBuffer ret = new StringBuffer(input.length());
        String placeholder;
        ElementList shapes = style.getShapeIndex();
        if (shapes == null) {
            return input;
        }
        do {
            placeholder = matcher.group(1);
            if (StringUtils.isEmpty(placeholder)) {
                placeholder = "";
            } else {
                placeholder = placeholder.trim();
                if (placeholder.startsWith("#")) {
                    // Entries referenced with a leading hash are cast to StringElement, so they
                    // must be string elements or subclasses.
                    StringElement el = ((StringElement) shapes.get(placeholder.substring(1)));
                    if (el != null) {
                        // The referenced element is resolved before its text is read, so nested
                        // placeholders are expanded too.
                        el.resolve();
                        placeholder = el.getText();
                    }
                } else {
                    //restore braces
                    placeholder = "{" + placeholder + "}";
                }
            }

            if (placeholder == null) {
                placeholder = "";
            }

            // quoteReplacement keeps dollar signs and backslashes in the inserted text literal.
            matcher.appendReplacement(ret, Matcher.quoteReplacement(placeholder));
        } while (matcher.find());

        matcher.appendTail(ret);
        return ret.toString();
    }

    @Override
    public StringElement copy() {
        StringElement ret = new StringElement(getAttributes(), text);
        copyInto(ret);
        return ret;
    }

    /**
     * Same as setName but returns this. Subclasses narrow the return type for chaining.
     */
    public StringElement setName2(String name) {
        super.setName(name);
        return this;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }


    /**
     * False when either side is null. Otherwise the trimmed strings must be equal.
     */
    public boolean matchesValue(String value) {
        return text != null && value != null && text.trim().equals(value.trim());
    }

    @Override
    public boolean resolve() {
        // Returns false on every call after the first successful one.
        if (resolved) {
            return false;
        }

        boolean changed = false;
        // Empty text never sets the flag, so such an element can still be resolved after its text
        // is set.
        if (StringUtils.isNotEmpty(text) && text.length() > 0) {
            // Marked first, so that a placeholder leading back here inserts the text as it stands.
            resolved = true;
            text = resolvePlaceholders(text);
            changed = true;
        }

        return changed;
    }

    /**
     * The resolved flag is not carried over, so a copy resolves its own text again.
     */
    protected void copyInto(StringElement el) {
        super.copyTo(el);
    }
}
