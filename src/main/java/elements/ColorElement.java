/*
 * Carries a display name and a hex colour string next to the usual string text, and turns the hex
 * into a platform colour integer when asked. Both extra fields are set only by the four-argument
 * constructor and by copyInto.
 */
package elements;

import android.graphics.Color;

import action.ParamMap;

import app.util.StringUtils;

public class ColorElement extends StringElement {
    private String colorName;
    private String colorHex;

    public ColorElement(ParamMap attributes, String text) {
        // Uses the two-argument parent constructor, so the element type is "string" and both
        // colour fields stay null.
        super(attributes, text);
    }

    public ColorElement(ParamMap attributes, String text, String colorName, String colorHex) {
        super(attributes, text);
        this.colorName = colorName;
        this.colorHex = colorHex;
    }

    public String getColorName() {
        return colorName;
    }

    @Override
    public void setText(String text) {
        super.setText(text);
    }

    /**
     * Returns null when colorHex is empty, or when Color.parseColor rejects it, for example a
     * malformed "#12". Otherwise it returns the packed colour int.
     */
    public Integer getColor() {
        Integer ret = null;
        if (!StringUtils.isEmpty(colorHex)) {
            try {
                ret = Color.parseColor(colorHex);
            } catch (Exception e) {
                //skip
            }
        }

        return ret;
    }

    @Override
    public ColorElement copy() {
        // The two-argument constructor leaves colorName and colorHex null. They are carried over
        // by copyInto below.
        ColorElement ret = new ColorElement(getAttributes(), text);
        copyInto(ret);
        return ret;
    }

    protected void copyInto(ColorElement el) {
        super.copyInto(el);
        el.colorName = colorName;
        el.colorHex = colorHex;
    }
}
