/*
 * Builds diff lists with diff-match-patch and renders them to markup through HtmlBuilder, one
 * element per non-empty diff. Equal text uses the equal color and inserted text the change color.
 * A deletion appears only as an ellipsis marker when no insertion follows it. A WordIndex, if
 * given, supplies the text shown for equal and inserted parts, and colorScheme must be non-null
 * once any non-empty diff is rendered.
 */
package velvolia;

import app.util.HtmlBuilder;
import app.util.LogHelper;
import app.util.StringUtils;
import java.util.Arrays;
import java.util.LinkedList;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;
import text.split.WordIndex;

public class DiffRenderer {
    public static class ColorScheme{
        public String changeColor;
        public String equalColor;

        public ColorScheme(String changeColor, String equalColor){
            this.changeColor = changeColor;
            this.equalColor = equalColor;
        }
    }

    private static void logDiff(LinkedList<DiffMatchPatch.Diff> list, WordIndex index){
        for (DiffMatchPatch.Diff diff : list){
            LogHelper.verbose("RecorderEx", "Diff : " + diff.operation + ":[" + diff.text + "]");
        }
        if (null == index)
            return;
        LogHelper.verbose("RecorderEx", "Boundary : " + Arrays.toString(index.wordOffsets));
        LogHelper.verbose("RecorderEx", "Text : " + index.text);
        LogHelper.verbose("RecorderEx", "Clean: " + index.getWords());
    }

    public static String render(LinkedList<DiffMatchPatch.Diff> list, WordIndex index, ColorScheme colorScheme){
        if (null == list)
            return "";

        logDiff(list, index);
        HtmlBuilder builder = new HtmlBuilder();
        int i = 0;
        // s is the running offset into the second text, which is made of the EQUAL and INSERT
        // parts only; DELETE parts don't advance it.
        int s = 0;
        int k = list.size();
        for (DiffMatchPatch.Diff diff : list) {
            String text = diff.text;
            if (StringUtils.isNotEmpty(text)) {
                if (null != index) {
                    if (diff.operation == DiffMatchPatch.Operation.EQUAL || diff.operation == DiffMatchPatch.Operation.INSERT) {
                        // Passes s and the diff's length, so the shown text comes from the index
                        // rather than from diff.text.
                        text = index.substring(s, diff.text.length());
                        s += diff.text.length();
                    }
                }

                switch (diff.operation) {
                    case DELETE:
                        // Example: EQUAL "the ", DELETE "cat", INSERT "dog" shows only "the " and
                        // "dog", since an insertion follows the deletion; a final DELETE, where i
                        // + 1 equals k, gets the marker.
                        if (i + 1 == k || list.get(i + 1).operation != DiffMatchPatch.Operation.INSERT) {
                            // Was not followed up with an insertion
                            builder.open("e").attr("color", colorScheme.changeColor)
                                    .text("\\[\u2026] ").close();
                        }
                        break;
                    case INSERT:
                        builder.open("m").attr("color", colorScheme.changeColor)
                                .text(null == text ? "" : text).close();
                        break;
                    case EQUAL:
                        builder.open("c").attr("color", colorScheme.equalColor)
                                .text(text).close();
                        break;
                }
            }
            // Incremented for every diff, empty ones too, so i always matches the list position
            // the lookahead reads.
            i++;
        }
        return builder.toString();
    }

    public static DiffList diff(String a, String b){
        DiffMatchPatch dmp = new DiffMatchPatch();
        DiffList list = new DiffList(dmp.diffMain(a, b));
        // Each cleanup rewrites the list in place, so the DiffList handed in is what gets
        // returned.
        dmp.diffCleanupSemantic(list);
        dmp.diffCleanupEfficiency(list);
        dmp.diffCleanupMerge(list);
        return list;
    }

}
