/*
 * Container of ColorElement items. It declares nothing beyond what ContainerElement provides.
 */
package app.registry;

import elements.ColorElement;
import layout2.ContainerElement;

public class SearchList extends ContainerElement<ColorElement> {

}
