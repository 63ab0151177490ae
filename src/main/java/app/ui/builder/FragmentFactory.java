package app.ui.builder;

import androidx.fragment.app.Fragment;

import action.Card;
import app.card.CardFragment;
import app.menu.CardListFragment;
import app.util.StringUtils;

/**
 * Builds a card's fragment from the prefix of its interface name before the first dot. For
 * example, "menu.main" picks "menu", while the full name is still passed to the fragment.
 */
public class FragmentFactory {
    public static Fragment createFragment(Card card) {
        // A card without an interface attribute is a universal card.
        String interfaceName = StringUtils.orDefault(card.getInterfaceName(), "universal");
        int dot = interfaceName.indexOf(".");
        String name;
        // A leading dot (dot == 0) keeps the whole name, which then matches no case.
        if (dot > 0) {
            name = interfaceName.substring(0, dot);
        } else {
            name = interfaceName;
        }
        switch (name) {
            case "universal":
            case "present":
                return CardFragment.newInstance(interfaceName, card.getId());
            case "menu":
                return CardListFragment.newInstance(interfaceName);
        }
        // Returns null for an unknown prefix.
        return null;
    }

    /**
     * Returns true if the fragment is a ReloadableFragment that asks to be reloaded.
     */
    public static boolean isReloadable(Fragment fragment) {
        return fragment instanceof ReloadableFragment && ((ReloadableFragment) fragment).shouldReload();
    }
}
