/*
 * Merges the apps list of a CatalogResponse into Product rows of the products Realm and links each
 * one to the Source with kind 1. A name not yet stored creates a Product, while an existing one
 * has each field overwritten only where it differs. All writes share one transaction. A settings
 * Realm is opened in the constructor and closed on each return path of synchronize.
 */
package ir.sybevio.root.connection;

import app.model2.Product;
import app.model2.Source;
import app.util.StringUtils;

import io.realm.Realm;

import ir.sybevio.root.products.Products;

import realm.model.SettingsStore;

public class AppsSynchronizer {
    public static final String DIC_KEY = "dic_app";
    public static final String MAIN_APP_KEY = "dolphin";
    public static final String LEITNER_KEY = "leitner";
    private static final String RESULT_OK = "ok";
    private final Realm realm;
    private final Realm settingsRealm;
    private final CatalogResponse response;

    private final Products products;

    public AppsSynchronizer(Products products, CatalogResponse response) {
        // Opened before anything else, so synchronize must reach closeSettings on every return
        // path to release it.
        settingsRealm = SettingsStore.openRealm();

        this.response = response;
        this.products = products;
        realm = products.getRealm();
    }

    public void synchronize() {
        if (realm == null || response == null) {
            closeSettings();
            return;
        }

        if (StringUtils.hasItems(response.apps)) {
            // tag of type 1 groups the applications
            Source tag = realm.where(Source.class).equalTo("kind", 1).findFirst();
            // Without the group tag no app is written at all.
            if (tag == null) {
                closeSettings();
                return;
            }

            // One transaction covers every item and is committed after the loop.
            realm.beginTransaction();
            for (AppItem item : response.apps) {
                // Entries lacking a name or a version are skipped.
                if (StringUtils.isEmpty(item.name)
                        || StringUtils.isEmpty(item.version)) {
                    continue;
                }

                // The name is the key that createObject uses below, so lookup and creation agree
                // on identity.
                Product product = products.findProduct(item.name);
                if (product == null) {
                    // Mapping: description to slug, version to code, cover to notes, price to
                    // version, package to imageUrl; rank, weight and limit start at 1.
                    Product p = realm.createObject(Product.class, item.name);
                    p.setRank(1);
                    p.setSlug(item.description);
                    p.setCode(item.version);
                    p.setNotes(item.cover);
                    p.setVersion(item.price);
                    p.setImageUrl(item.pakage);
                    p.getTags().add(tag);
                    p.setWeight(1);
                    p.setLimit(1);
                    // Only the main app is activated on creation.
                    if (MAIN_APP_KEY.equals(item.name)) {
                        p.setActive(true);
                    }
                } else {
                    // Each field is written only when it differs, which skips needless Realm
                    // writes; rank is not touched for existing products.
                    if (StringUtils.differs(item.description, product.getSlug())) {
                        product.setSlug(item.description);
                    }
                    if (StringUtils.differs(item.version, product.getCode())) {
                        product.setCode(item.version);
                    }
                    if (StringUtils.differs(item.cover, product.getNotes())) {
                        product.setNotes(item.cover);
                    }
                    if (StringUtils.differs(item.price, product.getVersion())) {
                        product.setVersion(item.price);
                    }
                    if (StringUtils.differs(item.pakage, product.getImageUrl())) {
                        product.setImageUrl(item.pakage);
                    }
                    if (StringUtils.differs(1, product.getWeight())) {
                        product.setWeight(1);
                    }
                    if (StringUtils.differs(1, product.getLimit())) {
                        product.setLimit(1);
                    }
                    // An app made elsewhere (the seeded store app) joins the apps group here.
                    if (!product.getTags().contains(tag)) {
                        product.getTags().add(tag);
                    }
                    // Active is only ever set here, never cleared.
                    if (MAIN_APP_KEY.equals(item.name) && !product.isActive()) {
                        product.setActive(true);
                    }
                }
            }
            realm.commitTransaction();
        }

        closeSettings();
    }

    /**
     * A failure while closing is printed and swallowed, so synchronize never throws from this
     * step.
     */
    private void closeSettings() {
        if (settingsRealm == null) {
            return;
        }
        try {
            settingsRealm.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
