/*
 * Container of ArrayElement items. Its create method builds a new empty TabList and passes it to
 * the inherited copyChildrenTo before returning it.
 */
package app.registry;

import elements.ArrayElement;
import layout2.ContainerElement;

public class TabList extends ContainerElement<ArrayElement> {

    public TabList create() {
        TabList list = new TabList();
        copyChildrenTo(list);
        return list;
    }
}
