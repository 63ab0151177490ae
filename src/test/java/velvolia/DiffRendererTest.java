/*
 * Checks DiffRenderer's counts of changed characters between two strings.
 */
package velvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DiffRendererTest {

    @Test
    public void sameAnswerIsUnchangedWithNoChangedLength() {
        DiffList diff = DiffRenderer.diff("the cat", "the cat");
        assertTrue(diff.isUnchanged());
        assertEquals(0, diff.getChangedLength());
    }

    @Test
    public void changedLengthCountsDeletedAndInsertedText() {
        DiffList typo = DiffRenderer.diff("the cat", "the hat");
        assertFalse(typo.isUnchanged());
        // "the cat" to "the hat" deletes c and inserts h, so 2; "colour" to "color" deletes one u;
        // "" to "word" inserts 4.
        assertEquals(2, typo.getChangedLength());
        assertEquals(1, DiffRenderer.diff("colour", "color").getChangedLength());
        assertEquals(4, DiffRenderer.diff("", "word").getChangedLength());
    }

    @Test
    public void emptyDiffIsNeitherUnchangedNorScored() {
        DiffList none = DiffRenderer.diff("", "");
        // Two empty strings give a diff that is neither unchanged nor scored, its length reported
        // as -1.
        assertFalse(none.isUnchanged());
        assertEquals(-1, none.getChangedLength());
    }
}
