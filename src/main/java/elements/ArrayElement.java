/*
 * Holds a pipe-separated list of strings and matches a single value against any one entry. The
 * text is split into the values array whenever it is set, and split again after placeholder
 * resolution changes it, so the two never drift apart. Matching trims both sides, so spacing
 * around separators does not matter.
 */
package elements;

import action.ParamMap;

import app.util.StringUtils;

public class ArrayElement extends StringElement {
    private String[] values;

    @Override
    public boolean resolve() {
        // The parent returns true only on the one call that actually rewrote the text, so
        // re-splitting happens at most once per resolution.
        boolean hasChanged = super.resolve();
        if (hasChanged) {
            values = splitValues(text);
        }

        return hasChanged;
    }

    /**
     * Splits on a literal pipe (the regex escape is required because a bare pipe means
     * alternation). For example, "red| blue||" gives ["red", " blue"], because String.split drops
     * trailing empty strings. A null input gives null rather than an empty array.
     */
    public static String[] splitValues(String valueStrings) {
        String[] ret = null;
        if (valueStrings != null) {
            ret = valueStrings.split("\\|");
        }

        return ret;
    }

    public ArrayElement(ParamMap attributes, String text) {
        super(attributes, text, "array");
    }

    @Override
    public void setText(String text) {
        // Split before the parent stores the text.
        this.values = splitValues(text);
        super.setText(text);
    }

    public String[] getValues() {
        return values;
    }

    @Override
    public boolean matchesValue(String value) {
        boolean ret = false;
        if (StringUtils.hasElements(values) && StringUtils.isNotEmpty(value)) {
            value = value.trim();
            for (String val : values) {
                if (val.trim().equals(value)) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    @Override
    public ArrayElement setName2(String name) {
        super.setName2(name);
        return this;
    }

    @Override
    public ArrayElement copy() {
        ArrayElement ret = new ArrayElement(getAttributes(), text);
        copyInto(ret);
        return ret;
    }

    protected void copyInto(ArrayElement el) {
        super.copyInto(el);
    }

}
