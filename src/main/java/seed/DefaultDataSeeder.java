/*
 * Seeds default catalog data into the Realm that Products opens during initialize. It adds
 * category sources of kinds 1 and 2, the app product, a source with id 2999 and kind 8, and a
 * product with an empty title tagged with that source. Each step looks the record up first and
 * creates it only when missing, or repairs fields on the existing one, so running it again adds no
 * duplicates.
 */
package seed;

import android.content.Context;

import app.util.LogHelper;
import app.util.StringUtils;

import app.network.Seeder;

import io.realm.Realm;

import ir.sybevio.root.MyApp;
import ir.sybevio.root.R;
import ir.sybevio.root.products.Products;

import app.model2.Language;
import app.model2.Product;
import app.model2.Source;
import app.model2.SourceFinder;

public class DefaultDataSeeder implements Seeder {
    public static void seedCategories(Realm realm) {
        // New category sources get the next free primary key, an unknown-language priority and a
        // localized name, with page sizes 200 for kind 1 and 5 for kind 2.
        if (SourceFinder.findSourceByType(realm, 1) == null) {
            realm.beginTransaction();
            Source cs = realm.createObject(Source.class, Source.nextPrimaryKey(realm));
            cs.setPriority(Language.UNKNOWN.getCode());
            cs.setName(MyApp.appContext.getResources().getString(R.string.categories_app));
            cs.setKind(1);
            cs.setPageSize(200);
            realm.commitTransaction();
        }
        if (SourceFinder.findSourceByType(realm, 2) == null) {
            realm.beginTransaction();
            Source spv = realm.createObject(Source.class, Source.nextPrimaryKey(realm));
            spv.setPriority(Language.UNKNOWN.getCode());
            spv.setName(MyApp.appContext.getResources().getString(R.string.categories_special_offers));
            spv.setKind(2);
            spv.setPageSize(5);
            realm.commitTransaction();
        }

        // ensureAppProduct runs its own transaction, so it must be called outside the begin and
        // commit pairs here.
        ensureAppProduct(realm);

        Source source = realm.where(Source.class)
                .equalTo("id", 2999)
                .findFirst();

        if (source == null) {
            // Create the built-in source
            realm.beginTransaction();

            source = realm.createObject(Source.class, 2999);
            source.setKind(8);
            source.setEnabled(true);
            source.setPriority(0);
            source.setName("");
            source.setPageSize(40);
            realm.commitTransaction();
        } else {
            // Re-enable the existing source
            realm.beginTransaction();
            // The flag is written only when it differs from true, but the transaction is opened
            // and committed either way.
            if (StringUtils.differs(source.isEnabled(), Boolean.TRUE)) {
                source.setEnabled(true);
            }
            realm.commitTransaction();
        }

        Product product = realm.where(Product.class)
                .equalTo("title", "")
                .findFirst();
        // The empty title is the product's primary key. The product is tagged with source 2999,
        // which must already be managed at this point.
        if (product == null) {
            realm.beginTransaction();
            product = realm.createObject(Product.class, "");
            product.setSubtitle("action://guide");
            product.setNotes("file:///android_asset/guide.jpg");
            product.getTags().add(source);
            product.setActive(true);
            realm.commitTransaction();
        } else {
            // Restore the guide entry of the existing product
            realm.beginTransaction();
            // Each guide field is reset only when it differs from its expected value.
            if (StringUtils.differs(product.getNotes(), "file:///android_asset/guide.jpg"))
                product.setNotes("file:///android_asset/guide.jpg");
            if (StringUtils.differs(product.getSubtitle(), "action://guide"))
                product.setSubtitle("action://guide");
            if (StringUtils.differs(product.isActive(), Boolean.TRUE))
                product.setActive(true);
            realm.commitTransaction();
        }
    }

    public static Product ensureAppProduct(final Realm realm) {
        Product product = Products.findProduct("dolphin", realm);
        // A missing product, or one whose weight is below 1, is written. For example, weight 0
        // updates the existing object to rank 1 and weight 57 instead of creating a new one.
        if (product == null || product.getWeight() < 1) {
            final Product existing = product;
            realm.executeTransaction(txRealm -> {
                Product created = existing != null ? existing : realm.createObject(Product.class, "dolphin");
                created.setActive(true);
                created.setRank(1);
                created.setImageUrl("ir.sybevio.root");
                created.setWeight(57);
                LogHelper.verbose("Current", "Nimbus App Product added");
            });
            // The product is looked up again after the transaction, so the returned object
            // reflects the committed state.
            product = Products.findProduct("dolphin", realm);
        }
        else {
            LogHelper.verbose("Current", "Nimbus App Product is available");
        }
        return product;
    }

    @Override
    public void initialize(Context context) {
        // A Products.RealmError only prints its trace, so seeding is skipped and the error is not
        // propagated.
        try {
            Products products = new Products();
            Realm realm = products.getRealm();
            seedCategories(realm);
            products.close();
        } catch (Products.RealmError e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getApplicationId() {
        return 1;
    }
}
