/*
 * Container of UniversalView items. Its create method builds a new empty FeatureList and passes it
 * to the inherited copyChildrenTo before returning it.
 */
package app.registry;

import app.view.UniversalView;
import layout2.ContainerElement;

public class FeatureList extends ContainerElement<UniversalView> {

    public FeatureList create() {
        FeatureList list = new FeatureList();
        copyChildrenTo(list);
        return list;
    }
}
