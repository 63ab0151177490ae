/*
 * Symbol subtype carrying just a name's text, adding no behaviour of its own.
 */
package app.expr;

public class Identifier extends Symbol {

    public Identifier(String text) {
        super(text);
    }
}
