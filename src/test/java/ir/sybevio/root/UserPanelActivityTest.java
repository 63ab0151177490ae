/*
 * Checks that confirming logout on the user panel signs the user out and removes a downloaded
 * product's bundle file. After that, the product no longer counts as downloaded, and the panel
 * finishes with result code 6002.
 */
package ir.sybevio.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import action.BundlePaths;
import app.model2.Product;
import app.network.SessionStore;
import app.util.AppContext;
import app.util.IntegerHolder;
import io.realm.Realm;
import ir.sybevio.root.products.Products;

@RunWith(RobolectricTestRunner.class)
public class UserPanelActivityTest {

    @Test
    public void logoutSignsOutAndDeletesTheDownloadedProductsFiles() throws Exception {
        new SessionStore().saveSession("reader@example.com", "s1");
        Products products = new Products();
        Realm realm = products.getRealm();
        realm.beginTransaction();
        // The product is created in a Realm transaction under the key "p1" and then handed to
        // addProduct, so isDownloaded can judge it.
        Product product = realm.createObject(Product.class, "p1");
        realm.commitTransaction();
        products.addProduct(product);
        File data = new File(AppContext.getStorageDir(), BundlePaths.getFilePath("p1", "data.xml"));
        // mkdirs returns true only when it creates the folder, so the bundle folder must not exist
        // yet. The single byte written next is enough for isDownloaded to return true.
        assertTrue(data.getParentFile().mkdirs());
        Files.write(data.toPath(), new byte[]{1});
        assertTrue(products.isDownloaded(product, new IntegerHolder(0)));

        UserPanelActivity panel = Robolectric.buildActivity(UserPanelActivity.class).setup().get();
        // Idling runs the tasks that setup queued on the main looper, so the panel is ready before
        // its logout view is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        panel.findViewById(R.id.user_panel_logout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        assertFalse(new SessionStore().isLoggedIn());
        assertFalse(data.exists());
        assertFalse(products.isDownloaded(product, new IntegerHolder(0)));
        // The panel reports the logout to its caller through result code 6002 and finishes itself.
        assertEquals(6002, shadowOf(panel).getResultCode());
        assertTrue(panel.isFinishing());
        // close releases the Realm taken from products at the start.
        products.close();
    }
}
