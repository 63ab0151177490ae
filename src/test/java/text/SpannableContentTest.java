/*
 * Renders bracket markup through SpannableContent into a TextViewEx and checks the resulting plain
 * text and span ranges.
 */
package text;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.sybevio.inside.sharedlibs.widgets.TextViewEx;

@RunWith(RobolectricTestRunner.class)
public class SpannableContentTest {

    @Test
    public void markupRendersAsTextWithSpansOverNestedTags() {
        TextViewEx view = new TextViewEx(RuntimeEnvironment.getApplication());
        view.setContent(new SpannableContent(
                "a [w bold=\"true\" color=\"#ff0000\"]big [u underline=\"true\" size=\"x\"]red[/u][/w] \\[cat]"));

        Spanned text = (Spanned) view.getText();
        // The tags and their attributes vanish, and the escaped bracket before cat stays as a
        // literal [cat].
        assertEquals("a big red [cat]", text.toString());

        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        // In "a big red [cat]" the w tag spans "big red", offsets 2 to 9, and the u tag spans
        // "red", offsets 6 to 9.
        assertEquals(2, text.getSpanStart(bold));
        assertEquals(9, text.getSpanEnd(bold));
        ForegroundColorSpan color = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, color.getForegroundColor());
        UnderlineSpan underline = text.getSpans(0, text.length(), UnderlineSpan.class)[0];
        assertEquals(6, text.getSpanStart(underline));
        assertEquals(9, text.getSpanEnd(underline));
        // The unparsable size makes no span.
        assertEquals(0, text.getSpans(0, text.length(), RelativeSizeSpan.class).length);
    }
}
