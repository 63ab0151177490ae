/*
 * Base for the bundle model classes: it keeps a map of a tag's attributes, and subclasses override
 * readAttributes to pull out the keys they understand. The protected getXOr helpers consume each
 * key they read, so after construction the map holds only unrecognized attributes, which the
 * public getters read without removing. readAttributes runs inside the constructor, before any
 * subclass field initializer or constructor body, and again after every putAttribute. An element
 * without an id gets a generated one.
 */
package action;

import android.graphics.Color;

import app.util.StringUtils;
import layout2.Dimension;
import util.RandomStrings;

import java.io.File;

public class Element {

    public final static String BASE_DIR = "bundles" + File.separator;

    protected String id;
    /**
     * True when id came from generateId rather than from an id attribute or setId.
     */
    protected boolean idGenerated;
    protected String load;
    /**
     * Set by Card.inheritFrom from load when the card is not dynamic; copyTo does not carry it
     * over.
     */
    protected String fallbackLoad = null;

    private ParamMap attributes;

    public Element() {this(null);}

    public Element(ParamMap param) {
        id = null;
        load = null;
        setAttributes(param);
    }

    private void trimAttributes() {
        // An empty map is replaced by null so a null check tells whether any leftovers remain.
        if (attributes != null && attributes.size() == 0) {attributes = null;}
    }

    /**
     * Consumes the key; an absent key returns defaultValue without parsing.
     */
    protected Dimension getDimension2(String key, Dimension defaultValue) {
        String value = getRawValue(key);
        return (value != null) ? Dimension.of(value) : defaultValue;
    }

    protected void readAttributes(ParamMap param) {
        // id and load are taken only while attributes has entries; without an id attribute the
        // current id is kept.
        if (attributes != null && attributes.size() > 0) {
            String idValue = getRawValue("id");
            if (idValue != null) {
                id = idValue;
                idGenerated = false;
            }

            String str = getStringOr("load", load);
            // An empty load is stored as null so hasLoad reflects only real values.
            load = StringUtils.isNotEmpty(str) ? str : null;
        }

        if (StringUtils.isEmpty(id)) {
            id = generateId();
            idGenerated = true;
        }
    }

    public String getBasePath() {return BASE_DIR;}

    public String getId() {return id;}

    public String getLoad() {return load;}

    public ParamMap getAttributes() {return attributes;}

    public String getAttributeValue(String attrName) {
        return (attributes != null && StringUtils.isNotEmpty(attrName)) ? attributes.get(attrName) : null;
    }

    public String getStringOrAttribute(String attribute, String def) {
        String value = getAttributeValue(attribute);
        return (StringUtils.isNotEmpty(value)) ? value : def;
    }

    /**
     * Reads without consuming; Boolean.valueOf gives true only for true in any letter case, so
     * other text is false and only a missing key gives null.
     */
    public Boolean getBoolean(String key) {
        if (attributes == null || StringUtils.isEmpty(key)) {return null;}
        String str = attributes.get(key);
        if (str == null) {return null;}

        try {
            return Boolean.valueOf(str);

        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Reads without consuming; text that parseColor rejects yields null.
     */
    public Integer getColor(String key) {
        if (attributes == null || StringUtils.isEmpty(key)) {return null;}
        String str = attributes.get(key);
        if (str == null) {return null;}

        try {
            return Color.parseColor(str);

        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public int getIntOr(String key, int defaultValue) {
        if (attributes == null || StringUtils.isEmpty(key)) {return defaultValue;}
        String str = attributes.get(key);
        if (str == null) {return defaultValue;}

        try {
            return Integer.parseInt(str);

        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public Integer getInteger(String key) {
        if (attributes == null || StringUtils.isEmpty(key)) {return null;}
        String str = attributes.get(key);
        if (str == null) {return null;}

        try {
            return Integer.valueOf(str);

        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Reads without consuming and converts through Dimension.parseDp; a NumberFormatException
     * yields null.
     */
    public Integer getDimensionValue(String key) {
        if (attributes == null || StringUtils.isEmpty(key)) {return null;}
        String str = attributes.get(key);
        if (str == null) {return null;}

        try {
            return Dimension.parseDp(str);

        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * readAttributes then strips recognized keys from attributes, and trimAttributes drops the map
     * if nothing is left.
     */
    public void setAttributes(ParamMap param) {
        attributes = (param != null) ? new ParamMap(param) : null;
        readAttributes(param);
        trimAttributes();
    }

    protected boolean hasValue(String key) {
        return attributes != null && attributes.containsKey(key);
    }

    public boolean hasLoad() {return load != null;}

    /**
     * Removing the last key leaves attributes null.
     */
    public String removeAttribute(String key) {
        String str = attributes.remove(key);
        trimAttributes();
        return str;
    }

    public Element setId(String value) {
        this.id = value;
        return this;
    }

    protected String generateId() {
        return RandomStrings.random(6);
    }

    /**
     * Copies identity and load only; attributes and fallbackLoad are not transferred.
     */
    protected void copyTo(Element to) {
        to.id = this.id;
        to.idGenerated = this.idGenerated;
        to.load = this.load;
    }

    protected String getRawValue(String key) {
        // Every consuming getter goes through here, so reading a key also removes it; with no
        // entries it returns null.
        return StringUtils.hasEntries(attributes) ? removeAttribute(key) : null;
    }

    protected String getStringOr(String key, String defaultValue) {
        String str = getRawValue(key);
        return (str != null) ? str : defaultValue;
    }

    /**
     * Case-sensitive: only exactly true or false override the default, so TRUE keeps defaultValue.
     */
    protected Boolean getBooleanOr(String key, Boolean defaultValue) {
        String str = getRawValue(key);
        if ("true".equals(str)) {
            return true;
        }
        return "false".equals(str) ? Boolean.FALSE : defaultValue;
    }

    /**
     * Any exception from parseColor, such as on malformed text, returns defaultValue.
     */
    protected Integer getColorOr(String key, Integer defaultValue) {
        Integer ret;
        try {
            ret = Color.parseColor(getRawValue(key));

        } catch (Exception e) {
            ret = defaultValue;
        }
        return ret;
    }

    /**
     * Splits on commas and parses each part, leaving null in the slot of a part that fails, so
     * "#ff0000,x" gives a parsed color then null. A string that splits to nothing, such as ",",
     * returns defaultValue.
     */
    protected Integer[] getColorArray(String key, Integer[] defaultValue) {
        String str = getRawValue(key);

        if (StringUtils.isEmpty(str)) {
            return defaultValue;
        }

        String[] strColors = str.split(",");
        if (strColors.length == 0) {
            return defaultValue;
        }

        Integer[] colors = new Integer[strColors.length];
        for(int i = 0; i < strColors.length; i++) {
            try {
                colors[i] = Color.parseColor(strColors[i]);

            } catch (Exception e) {
                colors[i] = null;
            }
        }

        return colors;
    }
    /**
     * A missing key reaches Integer.parseInt as null, which throws NumberFormatException, so it
     * yields null just as bad text does.
     */
    protected Integer getIntegerValue(String key) {
        try {
            return Integer.parseInt(getRawValue(key));

        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Missing or non-numeric values give defaultValue; callers pass the current field so a re-read
     * without the key keeps it.
     */
    protected Integer getIntegerOr(String key, Integer defaultValue) {
        Integer ret;
        try {
            ret = Integer.parseInt(getRawValue(key));

        } catch (NumberFormatException e) {
            ret = defaultValue;
        }
        return ret;
    }

    /**
     * Re-runs the whole readAttributes chain over the map, so a recognized key is consumed into
     * its field at once while an unrecognized one stays readable through the public getters.
     */
    public void putAttribute(String key, String value) {
        if (attributes == null) {
            attributes = new ParamMap();
        }
        attributes.put(key, value);
        readAttributes(attributes);
    }

    /**
     * Two distinct elements are equal only when both have ids and the ids match; an element with a
     * null id equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {return true;}
        if (obj instanceof Element) {
            Element target = (Element) obj;
            if (id != null && target.id != null) {
                return id.equals(target.id);
            }
        }
        return false;
    }
}
