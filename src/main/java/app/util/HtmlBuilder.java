/*
 * Builds bracket-tag markup in one StringBuilder and keeps open tag names on a stack, so close
 * always ends the innermost tag. A tag's opening text is held back until the next open, text or
 * close, so attr calls made right after open still land inside it.
 */
package app.util;

import java.util.Stack;

/**
 * Emits square-bracket tags: open("a").attr("href", "x").text("t").close()
 * gives [a href="x"]t[/a].
 */
public class HtmlBuilder {
    private StringBuilder attributes;
    private Stack<String> tagStack = new Stack<>();
    private StringBuilder output;
    /**
     * True once the tag on top of the stack has been written; attr is then ignored.
     */
    private boolean tagClosed;

    public HtmlBuilder() {
        output = new StringBuilder();
        tagClosed = false;
    }

    /**
     * A tag is written lazily so attributes can still be added. The next open, text or
     * close flushes it.
     */
    private void closeOpenTag() {
        if (!tagClosed && !tagStack.empty()) {
            output.append("[").append(tagStack.peek());
            if (attributes != null && attributes.length() > 0) {
                output.append(" ").append(attributes);
            }
            output.append("]");
            attributes = null;
            tagClosed = true;
        }
    }

    public HtmlBuilder attr(String name, String value) {
        if (tagClosed) {
            return this;
        }
        if (this.attributes == null) {
            attributes = new StringBuilder();
        }
        if (attributes.length() > 0) {
            attributes.append(" ");
        }
        attributes.append(name).append("=\"").append(value).append("\"");
        return this;
    }

    public HtmlBuilder close() {
        closeOpenTag();
        // With no tag open, close only flushes and writes nothing more. Nesting works:
        // open("b").open("i").text("x").close().close() gives [b][i]x[/i][/b].
        if (!tagStack.empty()) {
            output.append("[/").append(tagStack.pop()).append("]");
        }
        return this;
    }

    public HtmlBuilder open(String name) {
        closeOpenTag();

        tagStack.push(name);
        tagClosed = false;
        attributes = null;
        return this;
    }

    public HtmlBuilder text(String text) {
        closeOpenTag();

        // Null text still flushes the pending tag, so open("br").text(null) yields [br].
        if (text == null) {
            text = "";
        }

        output.append(text);
        return this;
    }

    @Override
    public String toString() {
        return output.toString();
    }
}
