/*
 * Container of MenuElement items. Its create method builds a new empty ServiceList and passes it
 * to the inherited copyChildrenTo before returning it.
 */
package app.registry;

import elements.MenuElement;
import layout2.ContainerElement;

public class ServiceList extends ContainerElement<MenuElement> {

    public ServiceList create() {
        ServiceList list = new ServiceList();
        copyChildrenTo(list);
        return list;
    }
}
