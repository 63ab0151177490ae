/*
 * Supplies a current answer value and tells whether it belongs to a given rule node.
 */
package quiz.answer;

public interface ValueProvider {

    boolean matches(RuleNode ruleNode);

    AlternativeValue getValue();

}
