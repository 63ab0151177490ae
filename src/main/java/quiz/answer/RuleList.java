/*
 * A list of rule nodes with a lookup that returns the first node whose name equals the given one,
 * or null.
 */
package quiz.answer;

import java.util.ArrayList;

public class RuleList extends ArrayList<RuleNode> {
    public RuleNode findByName(String name) {
        for (RuleNode node : this) {
            if (node.getName().equals(name)) {
                return node;
            }
        }
        return null;
    }
}
