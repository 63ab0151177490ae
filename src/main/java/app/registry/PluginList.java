/*
 * Container of StringElement items. Its create method builds a new empty PluginList and passes it
 * to the inherited copyChildrenTo before returning it.
 */
package app.registry;

import elements.StringElement;
import layout2.ContainerElement;

public class PluginList extends ContainerElement<StringElement> {

    public PluginList create() {
        PluginList list = new PluginList();
        copyChildrenTo(list);
        return list;
    }
}
