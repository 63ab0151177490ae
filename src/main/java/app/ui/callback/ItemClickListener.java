package app.ui.callback;

import elements.MenuElement;

/**
 * Hears a click on a card of the card menu.
 */
public interface ItemClickListener {
    void onItemClick(MenuElement card);
}
