/*
 * Holds fixed text as one value, without splitting it on '|' into alternatives.
 */
package quiz.answer;

public class ConstantValue extends AlternativeValue {
    public ConstantValue(String text) {
        super(text, true);
    }
}
