/*
 * Compares an expected value with a current one; the evaluate methods here pass the expected value
 * first.
 */
package quiz.answer;

public interface ValueComparator {
    boolean compare(AlternativeValue a, AlternativeValue b);
}
