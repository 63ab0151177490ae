/*
 * Merges a full catalog reply into the Realm store: categories, products, product contents,
 * banners, the special-discount source and a per-source date field. sync() validates the reply,
 * seeds default categories if the type-2 source is missing, then runs every step in one
 * transaction and commits. The step order matters because later steps look up rows that earlier
 * steps create or unhide. Each field is written only when it differs from the stored value.
 */
package ir.sybevio.root.connection;

import android.util.SparseArray;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.OrderedRealmCollectionSnapshot;

import app.model2.Product;
import app.model2.Source;
import app.model2.SourceFinder;
import app.util.StringUtils;
import seed.DefaultDataSeeder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Applies a full catalog reply to the local store. Every check in sync() runs before the transaction begins, so
 * a rejected reply writes nothing.
 */
public class CatalogSyncer {

	/**
	 * Return codes for sync(): negative values name the check that failed, and ANALYSE_DONE means
	 * the transaction was committed.
	 */
	public static final int DATA_OR_APP_ERROR = -1;
	public static final int BAD_RESPONSE = -2;
	public static final int CATEGORIES_ERROR = -3;
	public static final int NO_PRODUCTS = -4;
	public static final int ANALYSE_DONE = 1;
	private static final String RESULT_OK = "ok";

	private final Realm realm;
	private final MainResult response;

	public CatalogSyncer(Realm realm, MainResult response) {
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
		if (StringUtils.isNullOrEmpty(response.categories)) {
			return CATEGORIES_ERROR;
		}
		if (StringUtils.isNullOrEmpty(response.products)) {
			return NO_PRODUCTS;
		}

		// The seeder writes in transactions of its own, so the default categories (the special
		// discount source among them) are seeded before this one begins.
		if (SourceFinder.findSourceByType(realm, 2) == null) {
			DefaultDataSeeder.seedCategories(realm);
		}

		realm.beginTransaction();

		// Categories go first because syncProducts builds its category map from the kind-0,
		// non-hidden sources that this step has just created or unhidden.
		syncCategories();
		syncProducts();
		// Runs after syncProducts because it finds related products by the titles that
		// syncProducts may have just created.
		syncProductContents();
		syncBanners();
		syncSpecialDiscount();
		// Runs last so that it sees every source the steps above created or removed.
		syncAppIds();

		realm.commitTransaction();
		return ANALYSE_DONE;
	}

	/**
	 * Deletes kind-0 sources that are absent from the reply, then creates or updates one source
	 * per valid category. For example, with valid reply ids 1 and 2 and stored kind-0 sources 1
	 * and 3, source 3 is deleted and source 2 is created.
	 */
	private void syncCategories() {
		// remove categories that are missing from the response
		ArrayList<Integer> categoryIds = new ArrayList<>();
		for (Category category : response.categories) {
			if (category.isValid()) categoryIds.add(category.id);
		}
		// If no category is valid, the delete is skipped and every stored kind-0 source stays.
		if (StringUtils.hasItems(categoryIds)) {
			Integer[] idsArray = new Integer[categoryIds.size()];
			categoryIds.toArray(idsArray);
			if (StringUtils.hasElements(idsArray)) {
				realm.where(Source.class).equalTo("kind", 0)
						.findAll()
						.where().not()
						.in("id", idsArray).findAll()
						.deleteAllFromRealm();
			}
		}
		for (Category category : response.categories) {
			if (!category.isValid()) continue;
			// A repeated id in the reply finds the row created by its first occurrence, so the
			// later entry's values win.
			Source source = realm.where(Source.class).equalTo("id", category.id).findFirst();
			if (source == null) {
				source = realm.createObject(Source.class, category.id);
			}
			if (source.isHidden()) source.setHidden(false);
			if (StringUtils.differs(source.getName(), category.title)) source.setName(category.title);
			// The fields map across as stored: title goes to name, language to priority and
			// priority to pageSize.
			if (source.getPriority() != category.language) source.setPriority(category.language);
			if (source.getPageSize() != category.priority) source.setPageSize(category.priority);
		}
	}

	/**
	 * Creates or updates one Product per reply entry, keyed by pid in the "title" field, and
	 * replaces its category tags when they change. Afterwards it archives some products that the
	 * reply no longer lists.
	 */
	private void syncProducts() {
		SparseArray<Source> categoryMap = getCategoryMap();
		Set<String> seenPids = new HashSet<>();
		for (ProductInfo2 info : response.products) {
			Product product = realm.where(Product.class).equalTo("title", info.pid).findFirst();
			if (product == null) product = realm.createObject(Product.class, info.pid);

			// Reply fields map to differently named store fields: title goes to slug, cover to
			// notes, price to version, version to limit and sort_order to position.
			if (StringUtils.differs(product.getSlug(), info.title))
				product.setSlug(info.title);
			if (StringUtils.differs(product.getNotes(), info.cover))
				product.setNotes(info.cover);
			if (StringUtils.differs(product.getThumb(), info.thumb))
				product.setThumb(info.thumb);

			if (product.getThumbsCount() != info.thumbs_count)
				product.setThumbsCount(info.thumbs_count);
			if (product.hasDemo() != info.demo)
				product.setDemo(info.demo);
			if (product.getVersion() != info.price)
				product.setVersion(info.price);
			if (product.getLimit() != info.version)
				product.setLimit(info.version);
			if (product.isComingSoon() != info.coming_soon)
				product.setComingSoon(info.coming_soon);
			if (StringUtils.differs(product.getDiscount(), info.discount))
				product.setDiscount(info.discount);
			if (StringUtils.differs(product.getExpiresAt(), info.discount_until))
				product.setExpiresAt(info.discount_until);
			if (product.isDiscountSpecial() != info.discount_special)
				product.setDiscountSpecial(info.discount_special);
			if (product.isNewProduct() != info.new_product)
				product.setNewProduct(info.new_product);
			if (product.getPosition() != info.sort_order)
				product.setPosition(info.sort_order);

			// A product that appears in the reply is always un-archived, even if an earlier sync
			// archived it.
			if (product.isArchived()) product.setArchived(false);

			seenPids.add(info.pid);

			RealmResults<Source> sources = product.getFilteredTags();
			List<Source> updatedSources;
			Integer[] ids = StringUtils.SplitHelper.splitToIntegers(info.categories, ",", null);
			// isOnSale and isDiscountSpecial are read after the discount fields above were
			// written, so they reflect this reply. When there are no category ids and the product
			// is not an on-sale special, its tags are left untouched.
			if (StringUtils.hasElements(ids) || (product.isOnSale() && product.isDiscountSpecial())) {
				Source specialSource = SourceFinder.findSourceByType(realm, 2);
				if (StringUtils.hasElements(ids)) {
					updatedSources = new ArrayList<>(ids.length);
					for (Integer id : ids) {
						// Ids that are null, unknown, deleted or hidden have no map entry and are
						// dropped. For example, categories "4,9" with only 4 in the map gives
						// [source 4], plus the type-2 source if the product is an on-sale special.
						Source source = id != null ? categoryMap.get(id) : null;
						if (source != null) {
							updatedSources.add(source);
						}
					}
					if (product.isOnSale() && product.isDiscountSpecial() && specialSource != null) {
						updatedSources.add(specialSource);
					}
				} else if (specialSource != null) {
					updatedSources = new ArrayList<>(1);
					updatedSources.add(specialSource);
				} else {
					updatedSources = new ArrayList<>();
				}
				// Only the tags returned by getFilteredTags are swapped out; any other tag on the
				// product stays.
				if (!StringUtils.Comparisons.sameContents(sources, updatedSources)) {
					product.getTags().removeAll(sources);
					product.getTags().addAll(updatedSources);
				}
			}
		}
		// An empty reply list never reaches this point, because sync() rejects it, so every
		// archive pass has at least one reported pid.
		if (seenPids.size() > 0) {
			// hide products no longer in the response that are not in any book category
			for (Product product : realm.where(Product.class).equalTo("archived", false).findAll()) {
				if (!seenPids.contains(product.getTitle())) {
					RealmList<Source> sources = product.getTags();
					RealmResults<Source> filteredSources = product.getTags().where()
							.notEqualTo("kind", 0).findAll();
					// Example: an unreported product tagged with two kind-0 sources is archived,
					// one that also carries a kind-3 tag is kept, and one with no tags is kept.
					if (sources.size() > 0 && filteredSources.size() == 0) {
						product.setArchived(true);
					}
				}
			}
		}
	}

	/**
	 * Sets each product's related list to the stored products whose titles appear in its
	 * comma-separated contains field. Titles that are not in the store are dropped silently.
	 */
	private void syncProductContents() {
		for (ProductInfo2 info : response.products) {
			if (!StringUtils.hasText(info.contains)) continue;
			Product productBook = realm.where(Product.class).equalTo("title", info.pid).findFirst();
			if (productBook == null) continue;
			RealmList<Product> productContent = productBook.getRelated();
			String[] ids = info.contains.split(",");
			// Guards input that has text but yields no pieces, for example "," which String.split
			// turns into an empty array.
			if (StringUtils.isEmptyArray(ids)) continue;
			RealmResults<Product> productResults = realm.where(Product.class)
					.in("title", ids)
					.findAll();
			// addAll receives a fixed snapshot of the matches instead of the live query results.
			OrderedRealmCollectionSnapshot<Product> updatedContent = productResults.createSnapshot();
			if (!StringUtils.Comparisons.sameContents(productContent, updatedContent)) {
				productContent.clear();
				productContent.addAll(updatedContent);
			}
		}
	}

	/**
	 * Keeps one kind-7 source per reply banner, with exactly one product, titled "BNR_<id>", that
	 * holds the banner's action and url. Banners that are absent from the reply are deleted
	 * together with their products.
	 */
	private void syncBanners() {
		if (StringUtils.isNullOrEmpty(response.banners)) {
			RealmResults<Source> oldBanners = realm.where(Source.class).equalTo("kind", 7).findAll();
			for (Source banner : oldBanners) {
				// Deletes the banner's products from the store entirely, not just their link,
				// before the sources themselves go.
				banner.getBooks().deleteAllFromRealm();
			}
			oldBanners.deleteAllFromRealm();
			return;
		}

		// remove banners that are missing from the response
		ArrayList<Integer> bannerIds = new ArrayList<>();
		for (Banner banner : response.banners) {
			bannerIds.add(banner.id);
		}

		if (StringUtils.hasItems(bannerIds)) {
			Integer[] idsArray = new Integer[bannerIds.size()];
			bannerIds.toArray(idsArray);
			if (StringUtils.hasElements(idsArray)) {
				RealmResults<Source> staleBanners = realm.where(Source.class).equalTo("kind", 7)
						.findAll()
						.where().not()
						.in("id", idsArray).findAll();
				for (Source banner : staleBanners) {
					banner.getBooks().deleteAllFromRealm();
				}
				staleBanners.deleteAllFromRealm();
			}
		}

		for (Banner banner : response.banners) {
			// Looks up any source with the banner id, whatever its kind, and the next lines force
			// it to kind 7.
			Source source = realm.where(Source.class).equalTo("id", banner.id).findFirst();
			if (source == null) {
				source = realm.createObject(Source.class, banner.id);
			}
			if (source.isHidden()) source.setHidden(false);
			if (source.getKind() != 7) source.setKind(7);
			if (StringUtils.differs(source.getName(), banner.title)) source.setName(banner.title);
			if (source.getPriority() != 0) source.setPriority(0);
			if (source.getPageSize() != banner.priority) source.setPageSize(banner.priority);

			// Example: banner id 12 owns the product "BNR_12". Every other product in that
			// banner's books is deleted from the store.
			String bannerItemPid = "BNR_" + banner.id;
			RealmResults<Product> results = source.getBooks().where()
					.notEqualTo("title", bannerItemPid).findAll();
			results.deleteAllFromRealm();

			Product mockProduct = realm.where(Product.class).equalTo("title", bannerItemPid).findFirst();
			if (mockProduct == null) mockProduct = realm.createObject(Product.class, bannerItemPid);

			if (StringUtils.differs(mockProduct.getSubtitle(), banner.action))
				mockProduct.setSubtitle(banner.action);
			if (StringUtils.differs(mockProduct.getNotes(), banner.url))
				mockProduct.setNotes(banner.url);

			// Strips every tag except the banner's own source; the source is added back only if
			// nothing remains, so the banner is never tagged twice.
			mockProduct.getTags().removeAll(mockProduct.getTags().where()
					.notEqualTo("id", banner.id).findAll());

			if (mockProduct.getTags().isEmpty()) {
				mockProduct.getTags().add(source);
			}
		}
	}

	/**
	 * Maps ids to visible kind-0 sources for syncProducts. Sorting by id feeds keys in ascending
	 * order, which is the order SparseArray keeps them in.
	 */
	private SparseArray<Source> getCategoryMap() {
		RealmResults<Source> categories = realm.where(Source.class).equalTo("kind", 0).equalTo("hidden", false)
				.sort("id", Sort.ASCENDING)
				.findAll();
		SparseArray<Source> categoryMap = new SparseArray<>(categories.size());
		for (Source category : categories) {
			categoryMap.put(category.getId(), category);
		}
		return categoryMap;
	}

	// called on successful sync
	private void syncAppIds() {
		// Covers every source of every kind and copies getEarliestBookDate into lastChecked
		// whenever the two differ.
		RealmResults<Source> sources = realm.where(Source.class).findAll();
		for (Source source : sources) {
			Long appId = source.getEarliestBookDate();
			if (StringUtils.differs(appId, source.getLastChecked())) source.setLastChecked(appId);
		}
	}

	private void syncSpecialDiscount() {
		// The title is set only if the type-2 source exists (sync() seeds it when missing).
		Source source = SourceFinder.findSourceByType(realm, 2);
		// This is the same type-2 source that syncProducts attaches to on-sale special products,
		// so its display name follows the reply.
		if (source != null && StringUtils.differs(source.getName(), response.specialDiscountTitle)) {
			source.setName(response.specialDiscountTitle);
		}
	}

}
