package app.view;

import action.Card;

/**
 *
 * Common interface to get the data of an element
 */

public interface ElementSource {

    /**
     * May return null; ElementLookup then resolves no asset.
     */
    Card getPageData();

    String getElementName();


}
