/*
 * Applies one product's detail reply to its Product row, creating the row if it is missing. sync()
 * checks the reply, then runs updateProduct inside a single transaction. Each field is written
 * only when it differs.
 */
package ir.sybevio.root.connection;

import io.realm.Realm;

import app.model2.Product;
import app.util.StringUtils;
import textutils.TextUtils2;

import java.util.List;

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
	 * Returns DATA_OR_APP_ERROR or BAD_RESPONSE before the transaction begins, so a rejected reply
	 * writes nothing. CATEGORIES_ERROR and NO_PRODUCTS are never returned here.
	 */
	public int sync() {
		if (realm == null || response == null) {
			return DATA_OR_APP_ERROR;
		}
		if (!RESULT_OK.equals(response.result)) {
			return BAD_RESPONSE;
		}
		realm.beginTransaction();
		updateProduct();
		realm.commitTransaction();
		return ANALYSE_DONE;
	}

	private void updateProduct() {
		Product product = realm.where(Product.class).equalTo("title", response.pid).findFirst();
		// The pid is both the lookup key ("title") and the primary key for a new row.
		if (product == null) product = realm.createObject(Product.class, response.pid);

		// Reply fields map to store fields as follows: title goes to slug, description to sku,
		// joined thumbs to description, cover to notes, price to version, size to stock and
		// size_demo to quantity.
		if (StringUtils.differs(product.getSlug(), response.title))
			product.setSlug(response.title);
		if (StringUtils.differs(product.getSku(), response.description))
			product.setSku(response.description);
		// The thumbs are joined with "|", for example ["a.jpg", "b.jpg"] gives "a.jpg|b.jpg". A
		// missing or empty list stores "".
		String thumbs = "";
		if (StringUtils.hasItems(response.thumbs)) {
			thumbs = joinThumbs(response.thumbs, "|");
		}
		if (StringUtils.differs(product.getDescription(), thumbs))
			product.setDescription(thumbs);
		if (StringUtils.differs(product.getNotes(), response.cover))
			product.setNotes(response.cover);

		if (product.getVersion() != response.price)
			product.setVersion(response.price);
		if (product.getStock() != response.size)
			product.setStock(response.size);
		if (product.getQuantity() != response.size_demo)
			product.setQuantity(response.size_demo);

		// A licensed reply can only mark the product as viewed; an unlicensed reply never clears
		// that state.
		if (response.licensed && product.getViews() != 1) {
			product.markViewed();
		}
	}

	private String joinThumbs(final List<String> list, final String delimiter) {
		return TextUtils2.join(list, delimiter);
	}

}
