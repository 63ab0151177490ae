/*
 * Holds one header as an immutable name and value pair; two headers are equal only when both
 * strings match exactly, case included, and the hash mixes both fields so equal headers hash
 * alike.
 */
package net.jalvovia;

import android.text.TextUtils;

public final class Header {
    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && Header.class == o.getClass()) {
            Header that = (Header)o;
            // TextUtils.equals treats two nulls as equal, so headers whose matching fields are
            // both null still compare equal.
            return TextUtils.equals(this.name, that.name) && TextUtils.equals(this.value, that.value);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.name.hashCode();
        result = 31 * result + this.value.hashCode();
        return result;
    }

    public final String getName() {
        return this.name;
    }

    public final String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "Header[name=" + this.name + ",value=" + this.value + "]";
    }
}
