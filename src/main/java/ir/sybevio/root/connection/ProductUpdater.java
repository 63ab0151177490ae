package ir.sybevio.root.connection;

import io.realm.Realm;

import app.model2.Product;
import app.util.StringUtils;
import textutils.TextUtils2;

import java.util.List;

/**
 * Applies a single product's details to the local store, creating the product row by pid if it is
 * missing.
 */
public class ProductUpdater {

	public static final int DATA_OR_APP_ERROR = -1;
	public static final int BAD_RESPONSE = -2;
	public static final int CATEGORIES_ERROR = -3;
	public static final int NO_PRODUCTS = -4;
	public static final int ANALYSE_DONE = 1;
	private static final String RESULT_OK = "ok";

	private final Realm realm;
	private final ProductDetails response;

	public ProductUpdater(Realm realm, ProductDetails response) {
		this.realm = realm;
		this.response = response;
	}

	/**
	 * Returns DATA_OR_APP_ERROR or BAD_RESPONSE before realm.b() is called, so a rejected reply
	 * writes nothing. CATEGORIES_ERROR and NO_PRODUCTS are never returned here.
	 */
	public int sync() {
		if (realm == null || response == null) {
			return DATA_OR_APP_ERROR;
		}
		if (!RESULT_OK.equals(response.result)) {
			return BAD_RESPONSE;
		}
		realm.b();
		updateProduct();
		realm.K();
		return ANALYSE_DONE;
	}

	private void updateProduct() {
		Product product = realm.K0(Product.class).l("title", response.pid).o();
		if (product == null) product = realm.x0(Product.class, response.pid);

		if (StringUtils.differs(product.getTitle(), response.title))
			product.setTitle(response.title);
		if (StringUtils.differs(product.getDescription(), response.description))
			product.setDescription(response.description);
		// A missing or empty thumbs list stores "", clearing any old value; ["a","b"] is stored as
		// "a|b".
		String thumbs = "";
		if (StringUtils.hasItems(response.thumbs)) {
			thumbs = joinThumbs(response.thumbs, "|");
		}
		if (StringUtils.differs(product.getThumbs(), thumbs))
			product.setThumbs(thumbs);
		if (StringUtils.differs(product.getCover(), response.cover))
			product.setCover(response.cover);

		if (product.getPrice() != response.price)
			product.setPrice(response.price);
		if (product.getSize() != response.size)
			product.setSize(response.size);
		if (product.getSizeDemo() != response.size_demo)
			product.setSizeDemo(response.size_demo);

		// This only works one way: licensed=false never undoes an earlier markPurchased.
		if (response.licensed && product.getStatus() != 1) {
			product.markPurchased();
		}
	}

	private String joinThumbs(final List<String> list, final String delimiter) {
		return TextUtils2.join(list, delimiter);
	}

}
