/*
 * Restyles one markup tag across the card's text items. run() finds the node named by "tag", takes
 * its tag name and calls applyProperty() six times for every item from getElementList(). The first
 * call uses the generic "property" and "value" pair, and the others use the color, visibility,
 * underline, bold and italic attributes in that order. Each call is skipped when its value is
 * empty, so one action can set several styles at once.
 */
package app.action;

import action.ElementList;
import action.MarkupNode;
import action.Action.ActionType;
import app.util.StringUtils;
import app.view.TextItem;
import java.util.List;
import navigation.RunnerContext;

public class SetTagPropertyAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_SET_TAG_PROPERTY;

    public SetTagPropertyAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }

    /**
     * A non-null node and a non-empty name and value are required, so absent params are skipped
     * one by one. Only color, visibility, bold, italic and underline change anything.
     */
    private void applyProperty(TextItem view, String node, String property, String value) {
        if (node == null || !StringUtils.isNotEmpty(property) || !StringUtils.isNotEmpty(value)) {
            return;
        }

        if ("color".equals(property)) {
            view.setNodeString(node, value);
        } else if ("visibility".equals(property)) {
            view.setNodeValue(node, value);
        } else if ("bold".equals(property)) {
            // Any text other than exactly "true" turns the style off, so "TRUE" or "1" clear it.
            view.setNodeFlag(node, "true".equals(value));
        } else if ("italic".equals(property)) {
            view.setNodeEnabled(node, "true".equals(value));
        } else if ("underline".equals(property)) {
            // Only the underline branch calls refresh() here after changing the node.
            MarkupNode target = view.findNode(node);
            if (target != null) {
                target.setUnderline("true".equals(value));
                view.refresh();
            }
        }
    }

    @Override
    public void run() {
        super.run();

        MarkupNode node = findNode(current.getAttributeValue("tag"));
        if (node == null) {
            return;
        }
        // Matching uses the found node's tag name, not the raw "tag" attribute.
        String searchTag = node.getTagName();
        String property = current.getAttributeValue("property");
        String color = current.getAttributeValue("color");
        String visibility = current.getAttributeValue("visibility");
        String underline = current.getAttributeValue("underline");
        String bold = current.getAttributeValue("bold");
        String italic = current.getAttributeValue("italic");
        String value = current.getAttributeValue("value");
        // An empty result from placeholder resolution is discarded and the raw value is kept.
        String newValue = resolvePlaceholders(value);
        if (StringUtils.isNotEmpty(newValue))
            value = newValue;

        if (StringUtils.isNotEmpty(searchTag)) {
            ElementList elements = getElementList();
            if (elements == null) return;

            // The cast assumes every item in the list is a TextItem.
            for (TextItem view : (List<TextItem>) elements.getItems()) {
                // The generic pair is applied first, so a dedicated attribute for the same
                // property overrides it. For example, property "color" with value "red" plus color
                // "blue" ends blue.
                applyProperty(view, searchTag, property, value);
                applyProperty(view, searchTag, "color", color);
                applyProperty(view, searchTag, "visibility", visibility);
                applyProperty(view, searchTag, "underline", underline);
                applyProperty(view, searchTag, "bold", bold);
                applyProperty(view, searchTag, "italic", italic);
            }
        }
    }
}
