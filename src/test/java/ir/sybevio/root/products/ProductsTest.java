/*
 * Runs Products against its Realm under Robolectric: each test opens a Products, writes Source and
 * Product rows straight into its Realm inside a transaction, then reads them back through
 * Products' lookups and the Source link query. The first test closes and reopens Products between
 * writing and reading, so its checks see stored rows rather than the objects just created. The
 * second keeps one instance throughout and checks how demos, purchases and version numbers are
 * recorded on a product.
 */
package ir.sybevio.root.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.model2.Product;
import app.model2.Source;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    @Test
    public void productWithItsCategoriesIsFoundThroughTheLinkAndStaysListedWhenUninstalled() throws Products.RealmError {
        Products products = new Products();
        Realm realm = products.getRealm();
        realm.beginTransaction();
        // Two categories are created but only 7 is tagged on p1, so 8 is the control whose query
        // must come back empty.
        Source category = realm.createObject(Source.class, 7);
        realm.createObject(Source.class, 8);
        Product product = realm.createObject(Product.class, "p1");
        product.getTags().add(category);
        realm.commitTransaction();
        products.close();

        products = new Products();
        realm = products.getRealm();
        assertEquals(7, products.findProduct("p1").getTags().get(0).getId());
        Source stored = realm.where(Source.class).equalTo("id", 7).findFirst();
        Source other = realm.where(Source.class).equalTo("id", 8).findFirst();
        // The category rows list their products through the tags link.
        assertEquals("p1", stored.queryVisibleBooks(realm).first().getTitle());
        assertTrue(other.queryVisibleBooks(realm).isEmpty());

        // Adding and then deleting p1 keeps the row: it is still found, no longer available but
        // owned, and still listed under category 7.
        products.addProduct(products.findProduct("p1"));
        products.deleteProduct("p1");
        assertFalse(products.findProduct("p1").isAvailable());
        assertTrue(products.findProduct("p1").isOwned());
        assertEquals("p1", stored.queryVisibleBooks(realm).first().getTitle());
        products.close();
    }

    @Test
    public void aDemoLeavesAnOwnedProductOwned() throws Products.RealmError {
        Products products = new Products();
        Realm realm = products.getRealm();
        realm.beginTransaction();
        Product owned = realm.createObject(Product.class, "owned");
        // The owned product counts one view before any demo is added.
        owned.markViewed();
        Product trial = realm.createObject(Product.class, "trial");
        realm.commitTransaction();

        assertFalse(products.isPurchased(trial));
        // After one addDemo the trial counts two views and reads as purchased, while the owned
        // product keeps its single view.
        products.addDemo(trial, true);
        products.addDemo(owned, true);
        assertEquals(2, trial.getViews());
        // the page's "demo already bought"
        assertTrue(products.isPurchased(trial));
        assertEquals(1, owned.getViews());
        assertTrue(products.isPurchased(owned));

        // The version number is stored as the product's weight.
        products.setVersion("owned", 4);
        assertEquals(4, products.findProduct("owned").getWeight());
        products.close();
    }
}
