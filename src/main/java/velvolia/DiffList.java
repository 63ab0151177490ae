/*
 * Linked list of diff-match-patch diffs that can report how much text changed and whether nothing
 * did; an empty list gives -1 and false.
 */
package velvolia;

import java.util.Collection;
import java.util.LinkedList;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

public class DiffList extends LinkedList<DiffMatchPatch.Diff> {

    public DiffList(Collection<? extends DiffMatchPatch.Diff> collection) {
        super(collection);
    }

    public int getChangedLength(){
        if (0 == size())
            return -1;

        int length = 0;
        for (DiffMatchPatch.Diff diff : this){
            if (diff.operation != DiffMatchPatch.Operation.EQUAL){
                // Example: EQUAL "ab", DELETE "c", INSERT "de" gives 1 + 2 = 3; a null text counts
                // as 1.
                length += null == diff.text ? 1 : diff.text.length();
            }
        }
        return length;
    }

    public boolean isUnchanged(){
        if (0 == size())
            return false;

        for (DiffMatchPatch.Diff diff: this){
            if (diff.operation != DiffMatchPatch.Operation.EQUAL)
                return false;
        }

        return true;
    }
}
