package app.expr;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

/**
 * Turns an infix expression into postfix order with the given operator table (shunting-yard).
 * Operands come out as their text; operators as the table's own instances, so callers can compare
 * them by identity. A bracket comes out as a fresh copy whose arity is the number of its
 * comma-separated items, after those items. A bracket right after an operand or a closing bracket
 * applies the operand to it: "f(x)" gives f x (1) &lt;Fn&gt;. The same text may stand for a prefix and
 * an infix operator ("-"); the position decides which.
 */
public class TokenParser {

    private static final String SEPARATOR = ",";

    private final List<Operator> operators;
    private final FunctionOperator function;

    public TokenParser(List<Operator> operators) {
        this.operators = operators;
        this.function = new FunctionOperator(Operators.parens.getPrecedence());
    }

    public LinkedList<Object> toPostfix(String text) {
        LinkedList<Object> output = new LinkedList<>();
        Deque<Operator> stack = new ArrayDeque<>();
        Cursor2 cursor = new Cursor2();
        // True after an operand or a closing bracket, when an infix or postfix operator may follow.
        boolean afterOperand = false;
        // True right after an opening bracket, so that "()" counts no item.
        boolean afterOpen = false;

        while (true) {
            while (Character.isWhitespace(cursor.peek(text))) {
                cursor.next();
            }
            if (cursor.getPosition() >= text.length()) {
                break;
            }
            Slice rest = new Slice(text, cursor.getPosition());

            Bracket closing = findClosing(rest);
            if (closing != null || startsWith(rest, SEPARATOR)) {
                Bracket open = popUntilBracket(stack, output, closing, cursor);
                if (!afterOpen) {
                    open.increment();
                }
                if (closing != null) {
                    stack.pop();
                    output.add(open);
                    cursor.skip(closing.getClose().length());
                    afterOperand = true;
                } else {
                    cursor.skip(SEPARATOR.length());
                    afterOperand = false;
                }
                afterOpen = false;
                continue;
            }

            Operator operator = findOperator(rest, !afterOperand);
            if (operator == null) {
                int length = operandLength(rest);
                if (length == 0) {
                    cursor.fail("Unexpected '" + cursor.peek(text) + "'");
                }
                output.add(rest.subSequence(0, length).toString());
                cursor.skip(length);
                afterOperand = true;
                afterOpen = false;
                continue;
            }

            cursor.skip(operator.getText().length());
            if (operator instanceof Bracket) {
                if (afterOperand) {
                    pushInfix(function, stack, output);
                }
                stack.push(operator.copy());
                afterOperand = false;
                afterOpen = true;
            } else if (operator.isPrefix()) {
                stack.push(operator);
                afterOperand = false;
                afterOpen = false;
            } else {
                pushInfix(operator, stack, output);
                afterOperand = operator.isPostfix();
                afterOpen = false;
            }
        }

        while (!stack.isEmpty()) {
            Operator operator = stack.pop();
            if (operator instanceof Bracket) {
                cursor.fail("Unclosed '" + operator.getText() + "'");
            }
            output.add(operator);
        }
        return output;
    }

    /**
     * Moves the operators that bind tighter (or as tight, for a left-associative one) to the
     * output, stopping at an open bracket, then stacks the operator.
     */
    private void pushInfix(Operator operator, Deque<Operator> stack, LinkedList<Object> output) {
        while (!stack.isEmpty() && !(stack.peek() instanceof Bracket)) {
            Operator top = stack.peek();
            int order = top.compareTo(operator);
            if (order > 0 || (order == 0 && operator.isLeftAssociative())) {
                output.add(stack.pop());
            } else {
                break;
            }
        }
        stack.push(operator);
    }

    /**
     * Moves operators to the output down to the innermost open bracket and returns it, left on the
     * stack. With a closing bracket given, that open bracket must match it.
     */
    private Bracket popUntilBracket(Deque<Operator> stack, LinkedList<Object> output, Bracket closing, Cursor2 cursor) {
        while (!stack.isEmpty() && !(stack.peek() instanceof Bracket)) {
            output.add(stack.pop());
        }
        if (stack.isEmpty() || (closing != null && !OperatorTypes.matchesBracket(stack.peek(), closing))) {
            cursor.fail("Unbalanced '" + (closing != null ? closing.getClose() : SEPARATOR) + "'");
        }
        return (Bracket) stack.peek();
    }

    private Bracket findClosing(CharSequence rest) {
        for (Operator operator : operators) {
            if (operator instanceof Bracket && startsWith(rest, ((Bracket) operator).getClose())) {
                return (Bracket) operator;
            }
        }
        return null;
    }

    /**
     * The longest operator text that starts rest; among operators of the same text, a prefix one
     * where an operand is expected and an infix or postfix one elsewhere.
     */
    private Operator findOperator(CharSequence rest, boolean expectOperand) {
        Operator found = null;
        for (Operator operator : operators) {
            String symbol = operator.getText();
            boolean fits = operator instanceof Bracket || operator.isPrefix() == expectOperand;
            if (fits && startsWith(rest, symbol)
                    && (found == null || symbol.length() > found.getText().length())) {
                found = operator;
            }
        }
        return found;
    }

    /**
     * An operand runs up to whitespace, a separator, a closing bracket or any operator text.
     */
    private int operandLength(CharSequence rest) {
        int length = 0;
        while (length < rest.length()) {
            Slice tail = new Slice(rest, length);
            if (Character.isWhitespace(rest.charAt(length)) || startsWith(tail, SEPARATOR)
                    || findClosing(tail) != null || findOperator(tail, true) != null || findOperator(tail, false) != null) {
                break;
            }
            length++;
        }
        return length;
    }

    private static boolean startsWith(CharSequence text, String prefix) {
        return text.length() >= prefix.length() && text.subSequence(0, prefix.length()).toString().equals(prefix);
    }
}
