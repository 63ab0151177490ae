/*
 * A binary, left-associative operator whose text is always "<Fn>" and whose precedence the caller
 * supplies.
 */
package app.expr;

public class FunctionOperator extends Operator {

    public FunctionOperator(double precedence) {
        super("<Fn>", 2, Associativity.LEFT, precedence);
    }
}
