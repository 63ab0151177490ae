/*
 * Splits answer text into alternatives, each marked preferred or not, and exposes the whole text,
 * every alternative and one chosen value. The public constructor parses once and both arrays stay
 * fixed afterwards. The protected constructor skips parsing, so its text stays a single value.
 * Equality rests on the raw text alone, not on the parsed arrays.
 */
package quiz.answer;

import app.util.StringUtils;

public class AlternativeValue {
    private final String raw;
    private final String[] alternatives;
    /**
     * Parallel to alternatives, true where that entry is preferred; both arrays are null together
     * or have the same length.
     */
    private final boolean[] fallbackFlags;

    public AlternativeValue(String raw) {
        this.raw = raw;
        // "a|b|c" holds alternatives; a leading '^' marks a preferred one.
        // Without any '^' in the text, every alternative counts as preferred.
        if (raw != null && raw.indexOf(124) > -1) {
            String[] parts = raw.split("\\|");
            // Splitting drops trailing empty strings, so raw "|" yields zero parts and leaves both
            // arrays null.
            if (parts.length > 0) {
                int caretIndex = raw.indexOf(94);
                int i = 0;
                // The caret search covers the whole text, so "a|b^" counts as having a caret: no
                // part is preferred and getValue falls back to "a".
                boolean fallback = caretIndex <= -1;
                this.alternatives = new String[parts.length];
                this.fallbackFlags = new boolean[parts.length];
                while (i < parts.length) {
                    // A lone "^" part is too short to strip, so it is kept as the text "^" and is
                    // not preferred, since the text contains a caret.
                    if (parts[i].startsWith("^") && parts[i].length() > 1) {
                        this.alternatives[i] = parts[i].substring(1);
                        this.fallbackFlags[i] = true;
                    } else {
                        this.alternatives[i] = parts[i];
                        this.fallbackFlags[i] = fallback;
                    }
                    i++;
                }
                return;
            }
            this.alternatives = null;
            this.fallbackFlags = null;
            return;
        }
        this.alternatives = null;
        this.fallbackFlags = null;
    }

    /**
     * Without alternatives this returns a one-element array holding the raw text, which may be
     * null.
     */
    public String[] getValues() {
        String[] values = this.alternatives;
        if (values != null && values.length > 0) {
            return values;
        }
        return new String[]{this.raw};
    }

    // First preferred alternative, else the first one, else the raw text.
    public String getValue() {
        if (this.alternatives != null) {
            int first = 0;
            int idx = 0;
            while (true) {
                String[] values = this.alternatives;
                // Example: "x|^y|z" gives flags false, true, false and returns "y". When no flag
                // is set, idx reaches the length and entry 0 is returned.
                if (idx >= values.length || this.fallbackFlags[idx]) {
                    return values[idx != values.length ? idx : first];
                }
                idx++;
            }
        }
        return this.raw;
    }

    @Override
    public boolean equals(Object o) {
        // Returns false whenever the raw text is null, before any other check.
        if (o != null) {
            String text = this.raw;
            if (text != null) {
                if (this == o) {
                    return true;
                }
                if (o instanceof AlternativeValue) {
                    return text.equals(((AlternativeValue) o).raw);
                }
                if (o instanceof String) {
                    return text.equals(o);
                }
                if (o instanceof CharSequence) {
                    return text.contentEquals((CharSequence) o);
                }
            }
        }
        return false;
    }

    /**
     * Keeps the text whole without splitting it, so "a|b" stays one value.
     */
    protected AlternativeValue(String raw, boolean flag) {
        this.raw = raw;
        this.alternatives = null;
        this.fallbackFlags = null;
    }

    public String getRaw() {
        return this.raw;
    }

    public boolean isBlank() {
        return StringUtils.isBlank(this.raw);
    }

    public boolean hasAlternatives() {
        String[] values = this.alternatives;
        return values != null && values.length > 0;
    }
}
