/*
 * Checks the expression parser and evaluator, plus template rendering, on small literal inputs.
 * eval puts the given name and value pairs into template variables, parses the text into a token
 * list and evaluates it against them. render serves a template from a string and answers every
 * inserted resource with "x". Malformed text parses to null, and a missing variable makes
 * evaluation throw.
 */
package app.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

import org.junit.Test;

import app.pack.TemplateResource;

public class ExpressionTest {

    private static Object eval(String text, String... keyValues) {
        TemplateResource.Variables variables = new TemplateResource.Variables();
        for (int i = 0; i < keyValues.length; i += 2) {
            variables.put(keyValues[i], keyValues[i + 1]);
        }
        // parse returns null for malformed text, as tested below; eval assumes well-formed input.
        LinkedList<Object> tokens = new ExpressionParser().parse(text);
        return new ExpressionEvaluator(tokens, variables).evaluate();
    }

    @Test
    public void arithmeticFollowsPrecedenceAssociativityAndBrackets() {
        assertEquals(14, eval("2 + 3 * 4"));
        assertEquals(20, eval("(2 + 3) * 4"));
        // Left associative: (7 - 2) - 1 is 4, where right association would give 6.
        assertEquals(4, eval("7 - 2 - 1"));
        assertEquals(-6, eval("-2 * 3"));
        assertEquals(1, eval("7 % 3"));
        // Division by zero yields 0 instead of throwing.
        assertEquals(0, eval("7 / 0"));
        assertEquals(false, eval("!true"));
    }

    @Test
    public void variablesAreLookedUpWithAtAndJoinedWithDot() {
        // The stored string "9" is treated as a number, so adding 1 gives 10.
        assertEquals(10, eval("@count + 1", "@count", "9"));
        assertEquals("b", eval("@list[1]", "@list[1]", "b"));
        // The dot joins as strings: "jean-" and x give "jean-x".
        assertEquals("jean-x", eval("@name . x", "@name", "jean-"));
    }

    @Test
    public void knownFilterAppliesToItsArgumentAndOtherNamesLookItUp() {
        assertEquals("JEAN", eval("upper(@name)", "@name", "jean"));
        assertEquals("a_b", eval("space_to_underscore(@s)", "@s", "a b"));
        assertEquals("10", eval("plus(@n)", "@n", "9"));
        assertEquals("8", eval("minus(@n)", "@n", "9"));
        // An unknown name with brackets and no variable stays as literal text.
        assertEquals("x[0]", eval("x[0]"));
        // An unknown function name looks up its argument: "key" maps to "v".
        assertEquals("v", eval("other(key)", "key", "v"));
    }

    @Test
    public void malformedExpressionParsesToNull() {
        // Unbalanced or mismatched brackets on either side all parse to null.
        assertNull(new ExpressionParser().parse("(1 + 2"));
        assertNull(new ExpressionParser().parse("1 + 2)"));
        assertNull(new ExpressionParser().parse("[1 + 2)"));
    }

    /** Renders a template of the given text, in which every inserted resource reads "x". */
    private static String render(String text) throws Exception {
        // The anonymous subclass serves the given text as the template body; its inserted
        // resources are also anonymous, and each reads "x".
        return new TemplateResource("b", "t.xml", null, null, true) {
            @Override
            public InputStream openStream() {
                return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public TemplateResource createResource(String path) {
                return new TemplateResource("b", path, null, null, false) {
                    @Override
                    public InputStream openStream() {
                        return new ByteArrayInputStream("x".getBytes(StandardCharsets.UTF_8));
                    }
                };
            }
        }.getSourceUri();
    }

    @Test
    public void templatesKeepAnUnclosedBlockRenderABackwardRangeOnceAndSkipADivisionByZero() throws Exception {
        // An unclosed if block keeps the text after it, so "a" and "b" both appear.
        assertEquals("ab", render("a{@if @n=1}b"));
        assertEquals("ab{@set @x=1}c", render("a{@for @i=1..2}b{@set @x=1}c"));
        // The backward range 5..2 still inserts the part once, giving one "x".
        assertEquals("a[x]", render("a[{@insert part @i=5..2}]"));
        TemplateResource.Variables variables = new TemplateResource.Variables();
        variables.put("@z", "0");
        // The division by "@z", which is 0, is skipped, leaving 6.
        assertEquals("6", variables.resolve("#*6 / @z*#"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void missingVariableFailsTheEvaluation() {
        // "@missing" is not among the variables, so evaluation throws IllegalArgumentException.
        eval("@missing + 1");
    }
}
