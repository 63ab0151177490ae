/*
 * Styles the navigation drawer. It sets icon-font or drawable icons on known menu items, shows or
 * hides items by login state, applies the Persian typeface to item titles, and fills the header
 * with the user name or a default text plus a version label. Each helper looks items up by id and
 * skips ids the current menu lacks, so one routine can serve menus with different item sets.
 * populateDrawer is the fuller routine driven by a SessionStore; setupDrawerMenu handles a smaller
 * set of ids using a flag from the caller.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.navigation.NavigationView;
import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;

import app.network.SessionStore;

import ir.sybevio.root.R;

import app.settings.AppSettings;
import app.util.StringUtils;

import ui.text.spans.CustomTypefaceSpan;

public class NavigationMenuHelper {
    /**
     * The span runs from 0 to the title's length, so the typeface covers the whole text; the
     * inclusive flags make text inserted at either edge take the span too.
     */
    private static void applyTypeface(MenuItem item, Typeface t) {
        SpannableString titleItem = new SpannableString(item.getTitle());
        titleItem.setSpan(new CustomTypefaceSpan(t), 0, titleItem.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(titleItem);
    }

    /**
     * Sets a drawable resource id as the icon instead of building an IconDrawable; ids that are
     * not in the menu are skipped.
     */
    private static void setMenuItemIconRes(Menu menu, int id, int icon, Context context) {
        MenuItem menuItem = menu.findItem(id);
        if (menuItem != null) menuItem.setIcon(icon);
    }

    /**
     * IconDrawable draws the font glyph at action bar size using the given context.
     */
    private static void setMenuItemIcon(Menu menu, int id, Icon icon, Context context) {
        MenuItem menuItem = menu.findItem(id);
        if (menuItem != null)
            menuItem.setIcon(new IconDrawable(context, icon).actionBarSize());
    }

    private static void setMenuItemVisible(Menu menu, int id, boolean visible) {
        MenuItem menuItem = menu.findItem(id);
        if (menuItem != null)
            menuItem.setVisible(visible);
    }

    public static void setupDrawerMenu(NavigationView navigationView,
                                       Context context,
                                       boolean shouldShowActivationLink) {
        if (navigationView == null)
            return;
        final Menu drawerMenu = navigationView.getMenu();
        setMenuItemIcon(drawerMenu, R.id.drawer_menu_settings,
                MaterialIcons.md_settings, context);

        setMenuItemIcon(drawerMenu, R.id.drawer_menu_activation,
                MaterialIcons.md_vpn_key, context);

        setMenuItemIcon(drawerMenu, R.id.drawer_menu_dictionary,
                FontAwesomeIcons.fa_book, context);

        setMenuItemIcon(drawerMenu, R.id.drawer_menu_leitner,
                FontAwesomeIcons.fa_inbox, context);

        setMenuItemIcon(drawerMenu, R.id.drawer_menu_learn,
                MaterialCommunityIcons.mdi_library, context);

        // The activation item is shown only when the caller asks for it; the other items keep the
        // visibility the menu already has.
        setMenuItemVisible(drawerMenu, R.id.drawer_menu_activation, shouldShowActivationLink);
    }

    public static void populateDrawer(NavigationView navigationView,
                                      Context context, SessionStore session) {
        // session is read before the view null check, so it must be non-null even when
        // navigationView is null. Logged-out sessions get the login item and default header;
        // logged-in ones get the user item, the user name and the picture.
        final boolean shouldShowActivationLink = !session.isLoggedIn();

        Typeface t = AppSettings.FontSizes.getFontManager().getTypeface(AppSettings.FontRole.PERSIAN);

        if (navigationView == null)
            return;

        final Menu drawerMenu = navigationView.getMenu();

        Menu menu = navigationView.getMenu();

        // Visits top-level items and one level of submenus; deeper nesting is not visited. Submenu
        // items get the typeface before their parent item.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyTypeface(subMenuItem, t);
                }
            }
            applyTypeface(menuItem, t);
        }

        setMenuItemIcon(drawerMenu, R.id.drawer_menu_dictionary_en,
                FontAwesomeIcons.fa_book, context);

        setMenuItemIcon(drawerMenu, R.id.drawer_menu_dictionary_de,
                FontAwesomeIcons.fa_book, context);

        setMenuItemIcon(drawerMenu, R.id.drawer_menu_leitner,
                FontAwesomeIcons.fa_inbox, context);

        setMenuItemIcon(drawerMenu, R.id.drawer_menu_learn,
                MaterialCommunityIcons.mdi_library, context);

        setMenuItemIcon(drawerMenu, R.id.drawer_menu_support,
                MaterialIcons.md_contact_phone, context);

        setMenuItemIcon(drawerMenu, R.id.drawer_menu_report,
                MaterialCommunityIcons.mdi_bug, context);

        setMenuItemIconRes(drawerMenu, R.id.drawer_menu_instagram,
                R.drawable.ic_instagram, context);

        setMenuItemIcon(drawerMenu, R.id.main_drawer_user,
                FontAwesomeIcons.fa_user, context);

        setMenuItemIcon(drawerMenu, R.id.main_drawer_login,
                FontAwesomeIcons.fa_sign_in, context);

        // The user and login items get opposite flags, so exactly one of them is visible for
        // either session state.
        setMenuItemVisible(drawerMenu, R.id.main_drawer_user, !shouldShowActivationLink);

        setMenuItemVisible(drawerMenu, R.id.main_drawer_login, shouldShowActivationLink);

        // Only the first header view is used; with no header, the icon and visibility work above
        // still applies and only the text setup is skipped.
        View navigationHeader = navigationView.getHeaderView(0);
        if (navigationHeader == null)
            return;

        AppCompatTextView drawerTextView = navigationHeader.findViewById(R.id.drawer_top_text);
        AppCompatTextView versionTextView = navigationHeader.findViewById(R.id.drawer_app_version);

        AppCompatImageView imageView = navigationHeader.findViewById(R.id.person);

        // The version view is not part of this check, so the header layout is expected to contain
        // it.
        if (drawerTextView == null || imageView == null)
            return;

        if (!shouldShowActivationLink) {
            drawerTextView.setText(session.getUser());
            imageView.setVisibility(View.VISIBLE);
        } else {
            drawerTextView.setText(R.string.drawer_top_text);
            imageView.setVisibility(View.GONE);
        }

        // The version label uses a separate menu typeface, and the fixed version string has its
        // digits converted to Persian digits after a Persian label.
        versionTextView.setTypeface(AppSettings.FontSizes.getFontManager().getTypeface(AppSettings.FontRole.MENU_PERSIAN_VAZIR));
        versionTextView.setText("نسخه " + StringUtils.toPersianDigits("3.6.10"));
    }
}
