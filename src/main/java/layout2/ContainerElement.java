/*
 * Element list whose copyChildrenTo appends a copy of each child, made through copy(), to another
 * container.
 */
package layout2;

import action.ElementList;

public class ContainerElement<E extends Element> extends ElementList<E> {
    protected void copyChildrenTo(ContainerElement<E> container) {
        for (E item : getItems()) {
            container.add((E) item.copy());
        }
    }
}
