package app.pack;

import p.e_2;

public class StringLruCache extends e_2<String, String> {

    public StringLruCache(int maxSize) {
        super(maxSize);
    }
    @Override
    protected int h(String key, String value) {
        // Returns the value's char count. The value must not be null.
        return value.length();
    }
}
