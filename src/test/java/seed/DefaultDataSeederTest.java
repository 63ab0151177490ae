/*
 * Checks that DefaultDataSeeder can run repeatedly without duplicating rows and that
 * ensureAppProduct repairs the app product in place.
 */
package seed;

import static org.junit.Assert.assertEquals;

import app.model2.Product;
import app.model2.Source;

import io.realm.Realm;

import ir.sybevio.root.MyApp;
import ir.sybevio.root.products.Products;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultDataSeederTest {

    @Test
    public void runningAgainLeavesOneSetOfDefaults() throws Products.RealmError {
        // MyApp has run the seeder once at the start.
        new DefaultDataSeeder().initialize(MyApp.appContext);
        new DefaultDataSeeder().initialize(MyApp.appContext);

        Products products = new Products();
        Realm realm = products.getRealm();
        // After three runs there is still one Source of each kind 1, 2 and 8 and three in total,
        // so seeding adds nothing that already exists.
        assertEquals(1, realm.where(Source.class).equalTo("kind", 1).findAll().size());
        assertEquals(1, realm.where(Source.class).equalTo("kind", 2).findAll().size());
        assertEquals(1, realm.where(Source.class).equalTo("kind", 8).findAll().size());
        assertEquals(3, realm.where(Source.class).findAll().size());
        // The two products are the one found under the empty key and dolphin.
        assertEquals(2, realm.where(Product.class).findAll().size());
        assertEquals("action://guide", products.findProduct("").getSubtitle());
        assertEquals(2999, products.findProduct("").getTags().get(0).getId());
        assertEquals(57, products.findProduct("dolphin").getWeight());
        products.close();
    }

    @Test
    public void anAppProductWithoutAVersionIsCompletedInPlace() throws Products.RealmError {
        Products products = new Products();
        Realm realm = products.getRealm();
        realm.beginTransaction();
        products.findProduct("dolphin").setWeight(0);
        realm.commitTransaction();

        // With the weight cleared, ensureAppProduct restores 57 on the existing row instead of
        // adding a second dolphin.
        Product app = DefaultDataSeeder.ensureAppProduct(realm);
        assertEquals(57, app.getWeight());
        assertEquals(1, realm.where(Product.class).equalTo("title", "dolphin").findAll().size());
        products.close();
    }
}
