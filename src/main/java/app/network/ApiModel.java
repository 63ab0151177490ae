/*
 * Base for API models; getValue yields null unless a subclass overrides it.
 */
package app.network;

public abstract class ApiModel {

    public Object getValue() {
        return null;
    }
}
