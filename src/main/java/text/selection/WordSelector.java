/*
 * Extracts the word around a character offset from the text of a TextView that subclasses supply
 * through getTextView.
 */
package text.selection;

import android.widget.TextView;

import app.util.StringUtils;

public class WordSelector {

    private TextView textView;
    private int offset;

    public WordSelector(int offset, TextView textView) {
        this.textView = textView;
        this.offset = offset;
    }

    public String selectWord() {
        int pos = offset;
        TextView textView = getTextView();
        if (textView == null) return null;
        String text = textView.getText().toString();
        // Returns null when the text is empty, the offset falls outside it, or the character at
        // the offset is not a word character.
        if(StringUtils.isNotEmpty(text) && pos >= 0 && pos < text.length() && isWordChar(text.charAt(pos))) {
            int start = pos;
            int end = pos;

            while (start > 0 && isWordChar(text.charAt(start - 1))) start--;

            int max = text.length();
            // Both scans stop at a non-word character or at the edge of the text, so for "can't
            // stop" at offset 2, start reaches 0 and end reaches 4.
            while (end < max - 1 && isWordChar(text.charAt(end + 1))) {
                end++;
            }
            // The end becomes exclusive for substring, so offset 2 in "can't stop" yields "can't".
            end += 1;
            String selection = text.substring(start, end);
            return selection;
        }
        return null;
    }

    //Set of valid word characters (belonging to word)
    private static boolean isWordChar(char c) {
        return (
                Character.isLetter(c) || c == '\'' || c == (char)0x7E3 || c == '-');
    }

    // Always supplied by subclasses; this base version is never meant to be reached.
    protected TextView getTextView() {
        throw null;
    }


    protected int getOffset() {
        return offset;
    }

}
