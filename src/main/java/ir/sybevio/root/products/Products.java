package ir.sybevio.root.products;

import android.os.Environment;
import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import app.model2.PersistedDownload;
import app.model2.Product;
import app.util.AppContext;
import app.util.IntegerHolder;
import action.BundlePaths;

import java.io.File;

/**
 * The store's product database (module ProductModule2), opened on the calling thread; close it
 * when done. Products are keyed by pid (Product's title field). The status field (views) is the
 * server's: 1 owned, 2 demo installed; available marks a product whose files are downloaded, and
 * weight holds the installed version.
 */
public class Products {

    public static class RealmError extends Exception {
        public RealmError(String message) {
            super(message);
        }
    }

    private final Realm realm;

    public Products() throws RealmError {
        realm = openRealm();
        if (realm == null) throw new RealmError("the products realm could not be opened");
    }

    /**
     * A new instance, or null when the realm cannot be opened.
     */
    public static Products getInstance() {
        try {
            return new Products();
        } catch (RealmError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A new Realm on the products file that the caller closes, or null when it cannot be opened.
     */
    public static Realm openRealm() {
        try {
            return Realm.getInstance(new RealmConfiguration.Builder()
                    .name("products.realm")
                    .modules(new ProductModule2())
                    .allowQueriesOnUiThread(true)
                    .allowWritesOnUiThread(true)
                    .schemaVersion(1L)
                    .build());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Product findProduct(String pid, Realm realm) {
        return realm.where(Product.class).equalTo("title", pid).findFirst();
    }

    public Realm getRealm() {
        return realm;
    }

    public Product findProduct(String pid) {
        return findProduct(pid, realm);
    }

    public RealmResults<Product> items() {
        return realm.where(Product.class).findAll();
    }

    /**
     * Removes the product's install: it stays listed, no longer downloaded, and an installed demo
     * goes back to the server's status 0.
     */
    public void deleteProduct(String pid) {
        final Product product = findProduct(pid);
        if (product != null) realm.executeTransaction(r -> {
            if (product.getViews() == 2) product.setViews(0);
            product.setAvailable(false);
        });
    }

    /**
     * Marks the full product as downloaded, and so owned.
     */
    public void addProduct(final Product product) {
        realm.executeTransaction(r -> {
            product.markViewed();
            product.setAvailable(true);
            product.setDownloading(false);
        });
    }

    /**
     * Marks the demo as installed, unless the product is owned.
     */
    public void addDemo(final Product product, final boolean available) {
        realm.executeTransaction(r -> {
            if (!product.isOwned()) product.setViews(2);
            product.setAvailable(available);
            product.setDownloading(false);
        });
    }

    /**
     * Records the installed version of a product.
     */
    public void setVersion(String pid, final int version) {
        final Product product = findProduct(pid);
        if (product != null) realm.executeTransaction(r -> product.setWeight(version));
    }

    public void setAvailable(final Product product, final boolean available) {
        realm.executeTransaction(r -> product.setAvailable(available));
    }

    /**
     * Owned by the server's answer (status 1, or a licence code from the server), or its demo
     * already taken and installed (status 2).
     */
    public boolean isPurchased(Product product) {
        return product.isOwned() || !TextUtils.isEmpty(product.getCode()) || product.getViews() == 2;
    }

    /**
     * True when the product is marked downloaded and its bundle directory exists, or, for an app
     * (rank 1), when its file stands in the Downloads folder that its direct link was fetched
     * into; the bytes it holds go into actualSize.
     */
    public boolean isDownloaded(Product product, IntegerHolder actualSize) {
        File dir = product.getRank() == 1 ? appFile(product)
                : product.isAvailable() ? AppContext.findFile(null, BundlePaths.getFilePath(product.getTitle(), "")) : null;
        if (dir == null) return false;
        actualSize.value = (int) sizeOf(dir);
        return true;
    }

    private File appFile(Product product) {
        PersistedDownload download = realm.where(PersistedDownload.class).equalTo("book.title", product.getTitle()).findFirst();
        File file = download == null ? null : new File(AppContext.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), download.getFilePath());
        return file != null && file.exists() ? file : null;
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) size += sizeOf(child);
        return size;
    }

    public void refresh() {
        realm.refresh();
    }

    public void close() {
        realm.close();
    }
}
