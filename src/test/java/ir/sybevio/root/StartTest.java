/*
 * Robolectric tests that drive the app's screens one at a time instead of running a whole session.
 * The first seeds the Realm store, opens the splash with a product link, checks which intent it
 * queues, then builds the main screen from that intent and counts its list. The second picks
 * drawer entries and checks the intent each one queues, then saves a session and checks that the
 * drawer's sign-in entries change. Robolectric only records the activities the app starts, so the
 * tests read them from the application's shadow and build the next screen themselves.
 */
package ir.sybevio.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;

import com.jaredrummler.android.widget.AnimatedSvgView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.model2.Product;
import app.model2.Source;
import app.network.SessionStore;
import io.realm.Realm;
import ir.sybevio.inside.sharedlibs.connect.ActivationActivity;
import ir.sybevio.root.cardview.PreferencesActivity;
import ir.sybevio.root.connect.DownloadProductService2;
import ir.sybevio.root.products.Products;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensTheMainScreenWithTheLinkAndTheMainScreenListsTheStore() throws Exception {
        // The records are committed before the splash is built, so the screens that follow find
        // product p1 and its source.
        Products products = new Products();
        Realm realm = products.getRealm();
        realm.beginTransaction();
        Source source = realm.createObject(Source.class, Source.nextPrimaryKey(realm));
        source.setName("Stories");
        source.setKind(1);
        // Product's key is the string p1, which is the last segment of the link below and the
        // extra the splash is expected to pass on.
        Product product = realm.createObject(Product.class, "p1");
        product.setNotes("file:///android_asset/guide.jpg");
        product.getTags().add(source);
        realm.commitTransaction();

        // Both tests bind the service before building MainActivity, since the main screen binds it
        // on setup.
        bindDownloadService();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/product/p1"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        AnimatedSvgView svg = splash.findViewById(R.id.animated_svg_view);
        // Jumping the SVG to its last frame and then idling the main looper lets the splash finish
        // instead of waiting out its animation.
        svg.setToFinishedFrame();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("p1", started.getStringExtra("bundle.from.web"));
        assertTrue(splash.isFinishing());

        // Built from the queued intent, so the main screen gets the bundle.from.web extra exactly
        // as the splash set it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.main_list);
        // The category added here and the banner category that MyApp's seeder keeps in the store.
        assertEquals(2, list.getAdapter().getItemCount());
        products.close();
    }

    @Test
    public void drawerEntriesOpenWhatTheyNameAndFollowSignInOnReturn() {
        bindDownloadService();
        // The controller is kept so the lifecycle can be driven later, when the drawer must pick
        // up the saved session.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(PreferencesActivity.class.getName(), select(main, R.id.drawer_menu_settings).getComponent().getClassName());
        assertEquals(ActivationActivity.class.getName(), select(main, R.id.drawer_menu_activation).getComponent().getClassName());
        assertEquals("https://www.instagram.com/", select(main, R.id.drawer_menu_instagram).getDataString());
        assertEquals("market://details?id=ir.sybevio.leitner", select(main, R.id.drawer_menu_leitner).getDataString());
        // Support shows the contact dialog: chat opens the chat screen, Telegram the support channel.
        select(main, R.id.drawer_menu_support);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_contact_chat).performClick();
        assertEquals(ChatActivity.class.getName(), nextStarted().getComponent().getClassName());
        select(main, R.id.drawer_menu_support);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_contact_telegram).performClick();
        assertEquals("tg://resolve?domain=support", nextStarted().getDataString());
        // With no dictionary app installed, the dialog's install answer opens that dictionary's market page.
        select(main, R.id.drawer_menu_dictionary_de);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=ir.sybevio.germandic", nextStarted().getDataString());

        // Signed in on the user panel, the user comes back to the user's entries.
        assertEquals(UserPanelActivity.class.getName(), select(main, R.id.main_drawer_login).getComponent().getClassName());
        new SessionStore().saveSession("reader@example.com", "s1");
        // The assertions that follow rely on this pause and resume, which make the main screen
        // read the stored session again.
        controller.pause().resume();
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        assertTrue(drawer.getMenu().findItem(R.id.main_drawer_user).isVisible());
        assertFalse(drawer.getMenu().findItem(R.id.main_drawer_login).isVisible());
        assertFalse(drawer.getMenu().findItem(R.id.drawer_menu_activation).isVisible());
    }

    /**
     * As Android would, the download service is created and its binder handed to the main screen.
     */
    private static void bindDownloadService() {
        Intent service = new Intent(RuntimeEnvironment.getApplication(), DownloadProductService2.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(service,
                service.getComponent(), Robolectric.buildService(DownloadProductService2.class).create().get().onBind(service));
    }

    /**
     * Calls the activity's own menu handler with the drawer's item, as a tap would, then returns
     * what that queued, or null if it started nothing.
     */
    private static Intent select(MainActivity main, int id) {
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        MenuItem item = drawer.getMenu().findItem(id);
        main.onNavigationItemSelected(item);
        return nextStarted();
    }

    private static Intent nextStarted() {
        // Idling first runs work the handler posted, so an activity started from a posted task is
        // already queued when the next intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
