/*
 * Describes an immutable operator token by its text, arity, associativity and precedence. The
 * unary and n-ary checks are derived from arity and associativity rather than stored. EITHER
 * associativity counts as both left and right, so a unary operator marked EITHER reports both
 * prefix and postfix.
 */
package app.expr;

public class Operator extends Symbol implements Comparable<Operator> {

    private final int arity;
    private final Associativity associativity;
    private final double precedence;

    public Operator(String symbol, int arity, Associativity associativity, double precedence) {
        super(symbol);
        this.arity = arity;
        this.associativity = associativity;
        this.precedence = precedence;
    }

    @Override
    public int compareTo(Operator o) {
        double a = this.getPrecedence();
        double b = o.getPrecedence();
        if (a == b) return 0;
        return (a < b) ? -1 : 1;
    }

    public boolean isLeftAssociative() {
        Associativity assoc = getAssociativity();
        return assoc == Associativity.LEFT || assoc == Associativity.EITHER;
    }

    public boolean isRightAssociative() {
        Associativity assoc = getAssociativity();
        return assoc == Associativity.RIGHT || assoc == Associativity.EITHER;
    }

    public int arity() {
        return arity;
    }

    public Associativity getAssociativity() {
        return associativity;
    }

    public double getPrecedence() {
        return precedence;
    }

    /**
     * Returns the same instance, which works because every field is final; Bracket overrides this
     * because it holds a mutable count.
     */
    public Operator copy() {
        return this;
    }

    public boolean isNary() {
        return arity() > 1;
    }

    public boolean isPostfix() {
        // A unary LEFT operator is postfix, e.g. transpose (arity 1, LEFT) gives true here and
        // false in isPrefix.
        return (arity() == 1) && isLeftAssociative();
    }

    public boolean isPrefix() {
        return (arity() == 1) && isRightAssociative();
    }

    public enum Associativity {

        EITHER,
        // a b c d e => (((a b) c) d) e;
        LEFT,
        // a b c d e => a (b (c (d e)));
        RIGHT,
        NONE

    }

}
