/*
 * Type checks used to classify tokens that are held as plain objects.
 */
package app.expr;

public final class OperatorTypes {

    public static boolean isBracket(Object token) {
        return token instanceof Bracket;
    }

    public static boolean matchesBracket(Object token, Bracket bracket) {
        // Short-circuit ensures the cast only runs on a Bracket; a null token fails instanceof and
        // gives false.
        return isBracket(token) && ((Bracket) token).matches(bracket);
    }

    public static boolean isOperator(Object token) {
        return token instanceof Operator;
    }

}
