/*
 * Models a grouping pair with separate open and close texts. Unlike a plain operator, its arity is
 * not fixed when it is built: it is a counter that callers raise with increment. A copy always
 * starts over with a zero counter.
 */
package app.expr;

public class Bracket extends Operator {

    private final String close;
    /**
     * Starts at zero and only increment changes it, so arity reports how many times increment has
     * been called on this instance.
     */
    private int count;

    public Bracket(String open, String close, double precedence) {
        super(open, 0, Associativity.NONE, precedence);
        this.close = close;
    }

    /**
     * Compares open text, close text and precedence but ignores count, so two brackets holding
     * different numbers of items still match.
     */
    public boolean matches(Bracket another) {
        return this.getText().equals(another.getText()) &&
               this.getClose().equals(another.getClose()) &&
               (this.getPrecedence() == another.getPrecedence());
    }

    @Override
    public int arity() {
        return count;
    }

    @Override
    public boolean isNary() {
        return true;
    }

    @Override
    public boolean isPrefix() {
        return true;
    }

    public String getClose() {
        return close;
    }

    public void increment() {
        this.count++;
    }

    /**
     * Builds a new Bracket, so the copy's count is zero, whereas Operator.copy returns the same
     * instance; incrementing a copy leaves a shared constant such as Operators.parens unchanged.
     */
    @Override
    public Bracket copy() {
        return new Bracket(getText(), getClose(), getPrecedence());
    }

    @Override
    public String toString() {
        // Puts the current count between the two texts, e.g. "(" with count 2 and ")" gives "(2)".
        return getText() + arity() + getClose();
    }
}
