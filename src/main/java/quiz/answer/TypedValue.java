/*
 * Holds typed text as one value, which is never split into alternatives.
 */
package quiz.answer;

public class TypedValue extends AlternativeValue {
    public TypedValue(String text) {
        super(text, true);
    }
}
