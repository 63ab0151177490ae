/*
 * Computes a value from a postfix token list against a set of template variables. evaluate drains
 * the list front to back, and applyOperator dispatches each operator to arithmetic, text joining,
 * bracket grouping, a filter or a variable lookup. Operands are coerced leniently, so unparsable
 * values become 0, false or their text form instead of failing. A null result stops evaluation
 * with an exception. The token list is consumed, so an instance can evaluate only once.
 */
package app.expression;

import app.expr.FunctionOperator;
import app.expr.Operator;
import app.expr.OperatorTypes;
import app.expr.Operators;
import app.pack.TemplateResource;
import app.util.StringUtils;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;

public class ExpressionEvaluator {

    /**
     * The @ operator is unary and looks up the variable whose key is its operand prefixed with @.
     * The dot operator joins two operands as text.
     */
    public static final Operator AT_OPERATOR = new Operator("@", 1, Operator.Associativity.RIGHT, 15.0);
    public static final Operator DOT_OPERATOR = new Operator(".", 2, Operator.Associativity.LEFT, 11.0);

    private final TemplateResource.Variables variables;
    private final LinkedList<Object> tokens;

    public ExpressionEvaluator(LinkedList<Object> tokens, TemplateResource.Variables variables) {
        this.tokens = tokens;
        this.variables = variables;
    }

    /**
     * Always throws; the argument is ignored and the message is fixed.
     */
    public static void fail(Object message) {
        throw new IllegalArgumentException("Error in expression");
    }

    private Object applyOperator(Operator operator, Deque<Object> stack) {
        int arity = operator.arity();
        Object[] values = new Object[arity];


        // Popping fills the array from the end, so values[0] is the left operand. For tokens 7 2
        // minus, 2 and then 7 are popped, and subtract returns 7 - 2 = 5.
        for (int i = arity - 1; i >= 0; --i) {
            values[i] = stack.pop();
        }

        Object value0 = (arity > 0) ? values[0] : null;
        Object value1 = (arity > 1) ? values[1] : null;


        // Function calls are tested first, then bracket groups, then the built-in operators by
        // identity. An unrecognised operator yields null, which evaluate turns into an error.
        if (operator instanceof FunctionOperator) {
            return resolveKey(value0, value1);
        } else if (OperatorTypes.matchesBracket(operator, Operators.parens)) {
            return packList(values);
        } else if (OperatorTypes.matchesBracket(operator, Operators.brackets)) {
            return wrapList(values);
        } else if (operator == Operators.unaryMinus) {
            return negate(value0);
        } else if (operator == Operators.logicalNot) {
            return not(value0);
        } else if (operator == Operators.times) {
            return multiply(value0, value1);
        } else if (operator == Operators.divide) {
            return divide(value0, value1);
        } else if (operator == Operators.mod) {
            return modulo(value0, value1);
        } else if (operator == Operators.plus) {
            return add(value0, value1);
        } else if (operator == Operators.minus) {
            return subtract(value0, value1);
        } else if (operator == DOT_OPERATOR) {
            return concat(value0, value1);
        } else if (operator == AT_OPERATOR) {
            return lookup("@" + value0);
        }
        else {
            // Unknown operator
            return null;
        }
    }

    /**
     * value0 is the function name and value1 its argument, already reduced by earlier operators.
     * With a filter name such as upper and the argument abc, the result is ABC. Any other name is
     * dropped, and only the argument's value is used as the variable key.
     */
    private Object resolveKey(Object value0, Object value1) {
        final String key = StringUtils.asString(value0, null);

        if (value1 instanceof ListValue) {
            // Return the Key and index as-is (would output: "key[0]")
            return value0 + "[" + value1 + "]";
        } else if (StringFilters.isKnownFilter(key)) {
            // Filter value1 with the built-in filter (StringFilters)
            return StringFilters.applyFilters(
                    StringUtils.asString(value1, ""),
                    new String[]{key}
            );
        } else {
            // Look up the value1 key
            return lookup(value1);
        }
    }

    /**
     * A parenthesised group of one value is unwrapped, and several values become a fixed-size
     * list. wrapList does the same inside a ListValue, so that resolveKey can tell a
     * square-bracket index from a plain argument.
     */
    public Object packList(Object[] list) {
        return (list.length == 1) ? list[0] : Arrays.asList(list);
    }

    public Object wrapList(Object[] list) {
        return new ListValue((list.length == 1) ? list[0] : Arrays.asList(list));
    }

    public Object evaluate() {
        // Tokens come in postfix order; operators take their operands from the stack
        Deque<Object> stack = new ArrayDeque<>();

        while (!tokens.isEmpty()) {
            Object token = tokens.removeFirst();

            if (OperatorTypes.isOperator(token)) {
                token = applyOperator((Operator) token, stack);
            }

            if (token == null) {
                fail(token);
            }

            stack.push(token);
        }

        // When several values remain, they are returned bottom first, which is the order in which
        // they were pushed.
        if (stack.isEmpty()) {
            return null;
        } else if (stack.size() == 1) {
            return stack.pop();
        } else {
            LinkedList<Object> list = new LinkedList<>();
            while (!stack.isEmpty()) {
                list.addFirst(stack.pop());
            }
            return list;
        }
    }


    /**
     * Strings are parsed as decimal integers and Numbers are truncated, so 3.9 gives 3. Null,
     * unparsable text and any other type all give 0.
     */
    public int toInt(Object obj) {
        if (obj instanceof String) {
            try {
                return Integer.parseInt((String) obj);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        try {
            return ((Number) obj).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Only text equal to true (ignoring case) or a Boolean true gives true; null and other types
     * give false.
     */
    public boolean toBoolean(Object obj) {
        if (obj instanceof String) {
            try {
                return Boolean.parseBoolean((String) obj);
            } catch (Exception e) {
                return false;
            }
        }

        try {
            return (boolean) obj;
        } catch (Exception e) {
            return false;
        }
    }

    public String toStr(Object obj) {
        if (obj instanceof String) {
            return (String) obj;
        }

        try {
            return String.valueOf(obj);
        } catch (Exception e) {
            return "";
        }
    }


    /////
    // Lookup
    ////
    private Object lookup(Object key) {
        // Any exception from the variables lookup becomes an empty string, so a failing lookup
        // does not stop evaluation.
        try {
            return variables.get(key);
        } catch (Exception e) {
            return "";
        }
    }

    /////
    //// Operators calculation
    /////
    public int negate(Object value0) {
        return -toInt(value0);
    }

    public boolean not(Object value0) {
        return !toBoolean(value0);
    }

    public int multiply(Object value0, Object value1) {
        return toInt(value0) * toInt(value1);
    }

    /**
     * Division truncates toward zero, so 7 / 2 gives 3, and a zero divisor gives 0 instead of
     * throwing. modulo below does the same, and its sign follows the dividend.
     */
    public int divide(Object value0, Object value1) {
        int div = toInt(value1);
        return (div != 0) ? (toInt(value0) / div) : 0;
    }

    public int modulo(Object value0, Object value1) {
        int div = toInt(value1);
        return (div != 0) ? (toInt(value0) % toInt(value1)) : 0;
    }

    public int add(Object value0, Object value1) {
        return toInt(value0) + toInt(value1);
    }

    public String concat(Object value0, Object value1) {
        return toStr(value0) + toStr(value1);
    }

    public int subtract(Object value0, Object value1) {
        return toInt(value0) - toInt(value1);
    }

}
