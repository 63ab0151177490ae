package ir.sybevio.root.products;

import io.realm.annotations.RealmModule;

import app.model2.Label;
import app.model2.PersistedDownload;
import app.model2.Product;
import app.model2.Source;
import app.model2.Tag;

/**
 * Realm module of the store's product database.
 */
@RealmModule(classes = { Source.class, Label.class, PersistedDownload.class, Product.class, Tag.class })
public class ProductModule2 {
}
