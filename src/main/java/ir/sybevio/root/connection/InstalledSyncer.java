/*
 * Brings the local "installed" state in line with the server's list of the user's apps. Listed
 * products that exist in the store are marked viewed and get their code and limit updated, and
 * they are tagged with a kind-3 "my products" source. Unlisted products with views 1 are reset,
 * and the kind-3 tag is stripped from any product whose views is not 1. Everything runs in one
 * transaction.
 */
package ir.sybevio.root.connection;

import io.realm.Realm;

import app.model2.Language;
import app.model2.Product;
import app.model2.Source;
import app.util.StringUtils;
import ir.sybevio.root.MyApp;
import ir.sybevio.root.R;

import java.util.HashSet;

public class InstalledSyncer {

	public static final int DATA_OR_APP_ERROR = -1;
	public static final int BAD_RESPONSE = -2;
	public static final int NO_PRODUCTS = -4;
	public static final int ANALYSE_DONE = 1;
	private static final String RESULT_OK = "ok";

	private final Realm realm;
	private final MyAppsResult response;

	public InstalledSyncer(Realm realm, MyAppsResult response) {
		this.realm = realm;
		this.response = response;
	}

	public int sync() {
		if (realm == null || response == null) {
			return DATA_OR_APP_ERROR;
		}
		if (!RESULT_OK.equals(response.result)) {
			return BAD_RESPONSE;
		}
		// Only a null list is rejected. An empty list passes and resets every views-1 product
		// whose rank is not 2.
		if (response.products == null) {
			return NO_PRODUCTS;
		}
		realm.beginTransaction();
		syncProducts();
		realm.commitTransaction();
		return ANALYSE_DONE;
	}

	private void syncProducts() {
		Source myProductsCategory = getOrCreateMyProductsCategory();
		HashSet<String> pids = new HashSet<>(response.products.size());
		for (AppItem2 item : response.products) {
			Product product = realm.where(Product.class).equalTo("title", item.pid).findFirst();
			// Reported pids with no stored product are skipped and are not added to pids, so they
			// play no part in the reset below.
			if (product == null) continue;

			if (product.getViews() != 1) {
				product.markViewed();
			}
			if (StringUtils.differs(product.getCode(), item.code))
				product.setCode(item.code);
			// The reply's version is stored in the product's limit field.
			if (StringUtils.differs(product.getLimit(), item.version))
				product.setLimit(item.version);

			if (!product.getTags().contains(myProductsCategory)) {
				product.getTags().add(myProductsCategory);
			}

			pids.add(item.pid);
		}
		// reset products that are no longer reported by the server
		for (Product product : realm.where(Product.class).equalTo("views", 1).findAll()) {
			// Products with rank 2 keep their state even when the server omits them.
			if (product.getRank() != 2 && !pids.contains(product.getTitle())) {
				product.setViews(0);
				product.setAvailable(false);
				product.setDownloading(false);
				product.setCode("");
			}
		}
		// Runs after the reset so that products reset just above also lose the kind-3 tag.
		for (Product product : realm.where(Product.class).findAll()) {
			if (product.getViews() != 1 && product.getTags().contains(myProductsCategory)) {
				product.getTags().remove(myProductsCategory);
			}
		}
	}

	/**
	 * Called from inside the transaction, which createObject needs. A new source gets the next
	 * primary key, the unknown language code as priority, page size 20 and a name from string
	 * resources.
	 */
	private Source getOrCreateMyProductsCategory() {
		Source category = realm.where(Source.class).equalTo("kind", 3).findFirst();
		if (category == null) {
			category = realm.createObject(Source.class, Source.nextPrimaryKey(realm));
			category.setPriority(Language.UNKNOWN.getCode());
			category.setPageSize(20);
			category.setKind(3);
			category.setName(MyApp.appContext.getResources().getString(R.string.categories_my_products));
		}
		return category;
	}

}
