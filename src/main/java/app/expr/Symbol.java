/*
 * Base class for tokens with an immutable text, which toString returns as is.
 */
package app.expr;

public abstract class Symbol {

    private final String text;

    public Symbol(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return getText();
    }

}
