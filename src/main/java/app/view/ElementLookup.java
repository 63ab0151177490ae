package app.view;

import action.Asset;
import action.Card;
import action.SoundAsset;
import app.util.StringUtils;

/**
 *
 * A set of common methods to look up the assets of elements
 */
public final class ElementLookup {

    /**
     * Looks up the sound asset named by this element
     *
     * @param element the element to resolve
     * @return the sound asset, or null if there is none
     */
    public static SoundAsset findSoundElement(ElementSource element) {
        // Returns null for a blank name, missing page data, an unknown asset or a non-sound asset.
        // The cast below relies on the type tag matching the class.
        String elementName = element.getElementName();
        Card pageData = element.getPageData();
        Asset asset;

        // Check all the conditions for the lookup
        if (StringUtils.isNotBlank(elementName) && pageData != null) {
            asset = pageData.getAsset(elementName);
            // Check if the asset was resolved
            if (asset != null) {
                // return only if it is a sound element
                if (asset.getType()== Asset.AssetType.sound)
                    return (SoundAsset) asset;
            }
        }
        return null;
    }
}
