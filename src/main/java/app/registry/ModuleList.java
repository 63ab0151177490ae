/*
 * Searches its TextItem children in list order. findEntry returns the first non-null result of
 * findNode, and findModule returns the first item whose hasNode accepts the reference. Both return
 * null when nothing matches.
 */
package app.registry;

import action.MarkupNode;
import app.view.TextItem;
import layout2.ContainerElement;

public class ModuleList extends ContainerElement<TextItem> {

    public MarkupNode findEntry(String reference) {
        for (TextItem m : getItems()) {
            MarkupNode e = m.findNode(reference);
            if (e != null)
                return e;
        }
        return null;
    }

    public TextItem findModule(String reference) {
        for (TextItem m : getItems()) {
            if (m.hasNode(reference))
                return m;
        }
        return null;
    }
}
