/*
 * Holds a fixed table of shared operator and bracket constants for an expression language, each
 * built once at class load. Precedence runs from 16 down to 0, and compareTo ranks a larger value
 * higher. Several entries share the same text and differ only in arity, associativity or
 * precedence, so a token's text alone does not pick out one operator.
 */
package app.expr;

public final class Operators {

    /**
     * Member access sits at the top precedence, 16, level with the three bracket kinds.
     */
    public static final Operator dot = newOperator(".", 2, Operator.Associativity.LEFT, 16);

    /**
     * Brackets are shared static instances; calling increment on them would change the count seen
     * by every user, so copy yields a private counter.
     */
    public static final Bracket parens = newBracket("(", ")", 16);
    public static final Bracket brackets = newBracket("[", "]", 16);
    public static final Bracket braces = newBracket("{", "}", 16);
    /**
     * Both transposes are arity 1 with LEFT, so isPostfix is true for them.
     */
    public static final Operator transpose = newOperator("'", 1, Operator.Associativity.LEFT, 15);
    public static final Operator ctranspose = newOperator(".'", 1, Operator.Associativity.LEFT, 15);
    /**
     * RIGHT associativity makes a^b^c group as a^(b^c), per the enum's comment.
     */
    public static final Operator power = newOperator("^", 2, Operator.Associativity.RIGHT, 15);
    public static final Operator mpower = newOperator(".^", 2, Operator.Associativity.RIGHT, 15);
    /**
     * Post- and pre-forms share the text "++" or "--"; LEFT versus RIGHT makes isPostfix or
     * isPrefix true, and precedence is 14 versus 13.
     */
    public static final Operator postIncrement = newOperator("++", 1, Operator.Associativity.LEFT, 14);
    public static final Operator postDecrement = newOperator("--", 1, Operator.Associativity.LEFT, 14);

    public static final Operator preIncrement = newOperator("++", 1, Operator.Associativity.RIGHT, 13);
    public static final Operator preDecrement = newOperator("--", 1, Operator.Associativity.RIGHT, 13);
    /**
     * Same text as binary plus and minus (precedence 11); arity 1 and RIGHT associativity mark
     * these as prefix, with the higher precedence of 13.
     */
    public static final Operator unaryPlus = newOperator("+", 1, Operator.Associativity.RIGHT, 13);
    public static final Operator unaryMinus = newOperator("-", 1, Operator.Associativity.RIGHT, 13);

    public static final Operator bitwiseNot = newOperator("~", 1, Operator.Associativity.RIGHT, 13);
    public static final Operator logicalNot = newOperator("!", 1, Operator.Associativity.RIGHT, 13);
    /**
     * Multiplicative group at precedence 12, including the element-wise and left-divide forms, all
     * LEFT.
     */
    public static final Operator times = newOperator("*", 2, Operator.Associativity.LEFT, 12);
    public static final Operator divide = newOperator("/", 2, Operator.Associativity.LEFT, 12);
    public static final Operator mod = newOperator("%", 2, Operator.Associativity.LEFT, 12);
    public static final Operator leftDivide = newOperator("\\", 2, Operator.Associativity.LEFT, 12);
    public static final Operator elementTimes = newOperator(".*", 2, Operator.Associativity.LEFT, 12);
    public static final Operator elementDivide = newOperator("./", 2, Operator.Associativity.LEFT, 12);
    public static final Operator elementLeftDivide = newOperator(".\\", 2, Operator.Associativity.LEFT, 12);
    public static final Operator plus = newOperator("+", 2, Operator.Associativity.LEFT, 11);
    public static final Operator minus = newOperator("-", 2, Operator.Associativity.LEFT, 11);
    /**
     * Shifts at 10, between additive (11) and colon (9).
     */
    public static final Operator shiftLeft = newOperator("<<", 2, Operator.Associativity.LEFT, 10);
    public static final Operator shiftRight = newOperator(">>", 2, Operator.Associativity.LEFT, 10);
    public static final Operator unsignedShiftRight = newOperator(">>>", 2, Operator.Associativity.LEFT, 10);

    /**
     * Colon ranks below the shifts and above the comparisons.
     */
    public static final Operator colon = newOperator(":", 2, Operator.Associativity.LEFT, 9);

    public static final Operator lessThan = newOperator("<", 2, Operator.Associativity.LEFT, 8);
    public static final Operator greaterThan = newOperator(">", 2, Operator.Associativity.LEFT, 8);
    public static final Operator lessOrEqual = newOperator("<=", 2, Operator.Associativity.LEFT, 8);
    public static final Operator greaterOrEqual = newOperator(">=", 2, Operator.Associativity.LEFT, 8);
    /**
     * instanceof is a binary word operator at relational precedence, 8.
     */
    public static final Operator instanceOf = newOperator("instanceof", 2, Operator.Associativity.LEFT, 8);


    /**
     * Equality at 7, then bitAnd at 6, bitOr at 4, logicalAnd at 3 and logicalOr at 2.
     */
    public static final Operator equal = newOperator("==", 2, Operator.Associativity.LEFT, 7);
    public static final Operator notEqual = newOperator("!=", 2, Operator.Associativity.LEFT, 7);
    public static final Operator bitAnd = newOperator("&", 2, Operator.Associativity.LEFT, 6);
    public static final Operator bitOr = newOperator("|", 2, Operator.Associativity.LEFT, 4);
    public static final Operator logicalAnd = newOperator("&&", 2, Operator.Associativity.LEFT, 3);
    public static final Operator logicalOr = newOperator("||", 2, Operator.Associativity.LEFT, 2);

    /**
     * All assignment forms share precedence 0 and RIGHT, so a=b=c groups as a=(b=c) and binds
     * looser than every other entry here.
     */
    public static final Operator assign = newOperator("=", 2, Operator.Associativity.RIGHT, 0);
    /**
     * "^=" is listed with the assignments, while "^" itself is power at precedence 15.
     */
    public static final Operator xorAssign = newOperator("^=", 2, Operator.Associativity.RIGHT, 0);
    public static final Operator elementPowerAssign = newOperator(".^=", 2, Operator.Associativity.RIGHT, 0);

    public static final Operator timesAssign = newOperator("*=", 2, Operator.Associativity.RIGHT, 0);
    public static final Operator divideAssign = newOperator("/=", 2, Operator.Associativity.RIGHT, 0);
    public static final Operator modAssign = newOperator("%=", 2, Operator.Associativity.RIGHT, 0);
    public static final Operator leftDivideAssign = newOperator("\\=", 2, Operator.Associativity.RIGHT, 0);

    public static final Operator elementDivideAssign = newOperator("./=", 2, Operator.Associativity.RIGHT, 0);
    public static final Operator elementLeftDivideAssign = newOperator(".\\=", 2, Operator.Associativity.RIGHT, 0);

    public static final Operator plusAssign = newOperator("+=", 2, Operator.Associativity.RIGHT, 0);
    public static final Operator minusAssign = newOperator("-=", 2, Operator.Associativity.RIGHT, 0);
    public static final Operator bitAndAssign = newOperator("&=", 2, Operator.Associativity.RIGHT, 0);
    public static final Operator bitOrAssign = newOperator("|=", 2, Operator.Associativity.RIGHT, 0);

    public static final Operator shiftLeftAssign = newOperator("<<=", 2, Operator.Associativity.RIGHT, 0);
    public static final Operator shiftRightAssign = newOperator(">>=", 2, Operator.Associativity.RIGHT, 0);
    public static final Operator unsignedShiftRightAssign = newOperator(">>>=", 2, Operator.Associativity.RIGHT, 0);

    /**
     * Factories used only by the field initializers above.
     */
    private static Bracket newBracket(String open, String close, double precedence) {
        return new Bracket(open, close, precedence);
    }

    private static Operator newOperator(String symbol, int arity, Operator.Associativity associativity, double precedence) {
        return new Operator(symbol, arity, associativity, precedence);
    }

}
