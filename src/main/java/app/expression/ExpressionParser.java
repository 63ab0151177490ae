/*
 * Configures the shared token parser with this package's operator set, including the @ lookup and
 * dot join operators from ExpressionEvaluator. It turns expression text into the postfix token
 * list that ExpressionEvaluator's constructor takes.
 */
package app.expression;

import app.expr.Operator;
import app.expr.Operators;
import app.expr.TokenParser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ExpressionParser extends TokenParser {

    private static final List<Operator> OPERATORS = new ArrayList<Operator>() {
        {
            add(Operators.parens);
            add(Operators.brackets);
            add(ExpressionEvaluator.AT_OPERATOR);
            add(Operators.unaryMinus);
            add(Operators.logicalNot);
            add(Operators.times);
            add(Operators.divide);
            add(Operators.mod);
            add(Operators.plus);
            add(ExpressionEvaluator.DOT_OPERATOR);
            add(Operators.minus);
        }
    };

    public ExpressionParser() {
        super(OPERATORS);
    }

    public LinkedList<Object> parse(String text) {
        // Any parsing exception is swallowed and returned as null, so callers must check the
        // result before evaluating.
        try {
            return toPostfix(text);
        } catch (Exception e) {
            // Expression error
            return null;
        }
    }

}
