package ir.sybevio.root.connection;

import android.util.SparseArray;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.i0_2;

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
 * Applies a full catalog reply to the local store. Every check in sync() runs before realm.b(), so
 * a rejected reply writes nothing.
 */
public class CatalogSyncer {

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

	/**
	 * Checks run in this order: null inputs, result "ok", non-empty categories, non-empty
	 * products. The first failing check decides the returned code.
	 */
	public int sync() {
		if (realm == null || response == null) {
			return DATA_OR_APP_ERROR;
		}
		if (!RESULT_OK.equals(response.result)) {
			return BAD_RESPONSE;
		}
		if (StringUtils.isEmpty(response.categories)) {
			return CATEGORIES_ERROR;
		}
		if (StringUtils.isEmpty(response.products)) {
			return NO_PRODUCTS;
		}

		realm.b();

		// Order matters here. Categories are written before syncProducts builds its category map
		// from them, and products exist before syncProductContents links them by pid. syncAppIds
		// runs last, so it also covers sources created in this pass.
		syncCategories();
		syncProducts();
		syncProductContents();
		syncBanners();
		syncSpecialDiscount();
		syncAppIds();

		realm.K();
		return ANALYSE_DONE;
	}

	private void syncCategories() {
		// remove categories that are missing from the response
		ArrayList<Integer> categoryIds = new ArrayList<>();
		for (Category category : response.categories) {
			// Invalid categories are skipped, so their ids count as missing from the response.
			if (category.isValid()) categoryIds.add(category.id);
		}
		// If no category is valid, the removal step is skipped entirely.
		if (StringUtils.hasItems(categoryIds)) {
			Integer[] idsArray = new Integer[categoryIds.size()];
			categoryIds.toArray(idsArray);
			if (StringUtils.hasElements(idsArray)) {
				realm.K0(Source.class).j("kind", 0)
						.n()
						.C().A()
						.r("id", idsArray).n()
						.g();
			}
		}
		for (Category category : response.categories) {
			if (!category.isValid()) continue;
			// Categories are matched by id, and a missing one is created with category.id as its
			// key. Each field is written only when it changed, and a hidden category is shown
			// again.
			Source source = realm.K0(Source.class).j("id", category.id).o();
			if (source == null) {
				source = realm.x0(Source.class, category.id);
			}
			if (source.isHidden()) source.setHidden(false);
			if (StringUtils.differs(source.getTitle(), category.title)) source.setTitle(category.title);
			if (source.getLanguage() != category.language) source.setLanguage(category.language);
			if (source.getPriority() != category.priority) source.setPriority(category.priority);
		}
	}

	private void syncProducts() {
		// The map is built after syncCategories, so categories created in this pass can be found
		// by id.
		SparseArray<Source> categoryMap = getCategoryMap();
		Set<String> seenPids = new HashSet<>();
		for (ProductInfo2 info : response.products) {
			Product product = realm.K0(Product.class).l("title", info.pid).o();
			if (product == null) product = realm.x0(Product.class, info.pid);

			if (StringUtils.differs(product.getTitle(), info.title))
				product.setTitle(info.title);
			if (StringUtils.differs(product.getCover(), info.cover))
				product.setCover(info.cover);
			if (StringUtils.differs(product.getThumb(), info.thumb))
				product.setThumb(info.thumb);

			if (product.getThumbsCount() != info.thumbs_count)
				product.setThumbsCount(info.thumbs_count);
			if (product.hasDemo() != info.demo)
				product.setDemo(info.demo);
			if (product.getPrice() != info.price)
				product.setPrice(info.price);
			if (product.getVersion() != info.version)
				product.setVersion(info.version);
			if (product.isComingSoon() != info.coming_soon)
				product.setComingSoon(info.coming_soon);
			if (StringUtils.differs(product.getDiscount(), info.discount))
				product.setDiscount(info.discount);
			if (StringUtils.differs(product.getDiscountUntil(), info.discount_until))
				product.setDiscountUntil(info.discount_until);
			if (product.isDiscountSpecial() != info.discount_special)
				product.setDiscountSpecial(info.discount_special);
			if (product.isNewProduct() != info.new_product)
				product.setNewProduct(info.new_product);
			if (product.getSortOrder() != info.sort_order)
				product.setSortOrder(info.sort_order);

			if (product.isHidden()) product.setHidden(false);

			seenPids.add(info.pid);

			RealmResults<Source> sources = product.getSourceResults();
			List<Source> updatedSources;
			// "3,7" gives [3,7]. An id with no entry in the map is dropped without error.
			Integer[] ids = StringUtils.SplitHelper.splitToIntegers(info.categories, ",", null);
			// When there are no category ids and no special discount, the product's existing
			// source links are left untouched.
			if (StringUtils.hasElements(ids) || (product.hasDiscount() && product.isDiscountSpecial())) {
				Source specialSource = SourceFinder.findSourceByType(realm, 2);
				if (StringUtils.hasElements(ids)) {
					updatedSources = new ArrayList<>(ids.length);
					for (Integer id : ids) {
						Source source = id != null ? categoryMap.get(id) : null;
						if (source != null) {
							updatedSources.add(source);
						}
					}
					if (product.hasDiscount() && product.isDiscountSpecial() && specialSource != null) {
						updatedSources.add(specialSource);
					}
				} else if (specialSource != null) {
					updatedSources = new ArrayList<>(1);
					updatedSources.add(specialSource);
				} else {
					updatedSources = new ArrayList<>();
				}
				// Links are replaced only when the contents differ, which avoids writes when
				// nothing changed.
				if (!StringUtils.Comparisons.sameContents(sources, updatedSources)) {
					product.getSources().removeAll(sources);
					product.getSources().addAll(updatedSources);
				}
			}
		}
		// Hiding runs only if at least one product was processed. A product with no sources is
		// never hidden here.
		if (seenPids.size() > 0) {
			// hide products no longer in the response that are not in any book category
			for (Product product : realm.K0(Product.class).i("archived", false).n()) {
				if (!seenPids.contains(product.getPid())) {
					RealmList<Source> sources = product.getSources();
					RealmResults<Source> filteredSources = product.getSources().x()
							.C("kind", 0).n();
					if (sources.size() > 0 && filteredSources.size() == 0) {
						product.setHidden(true);
					}
				}
			}
		}
	}

	private void syncProductContents() {
		for (ProductInfo2 info : response.products) {
			// A product with no contains text keeps its current contents. "A,B" links products A
			// and B, and pids not stored locally are simply absent.
			if (!StringUtils.hasText(info.contains)) continue;
			Product productBook = realm.K0(Product.class).l("title", info.pid).o();
			if (productBook == null) continue;
			RealmList<Product> productContent = productBook.getContents();
			String[] ids = info.contains.split(",");
			if (StringUtils.isEmptyArray(ids)) continue;
			RealmResults<Product> productResults = realm.K0(Product.class)
					.s("title", ids)
					.n();
			i0_2 updatedContent = productResults.d();
			if (!StringUtils.Comparisons.sameContents(productContent, updatedContent)) {
				productContent.clear();
				productContent.addAll(updatedContent);
			}
		}
	}

	private void syncBanners() {
		// A missing or empty banner list takes this branch and returns early.
		if (StringUtils.isEmpty(response.banners)) {
			RealmResults<Source> oldBanners = realm.K0(Source.class).j("kind", 7).n();
			for (Source banner : oldBanners) {
				banner.getProducts().g();
			}
			oldBanners.g();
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
				RealmResults<Source> staleBanners = realm.K0(Source.class).j("kind", 7)
						.n()
						.C().A()
						.r("id", idsArray).n();
				for (Source banner : staleBanners) {
					banner.getProducts().g();
				}
				staleBanners.g();
			}
		}

		for (Banner banner : response.banners) {
			Source source = realm.K0(Source.class).j("id", banner.id).o();
			if (source == null) {
				source = realm.x0(Source.class, banner.id);
			}
			if (source.isHidden()) source.setHidden(false);
			// The type and language are forced to 7 and 0 whatever the response says.
			if (source.getType() != 7) source.setType(7);
			if (StringUtils.differs(source.getTitle(), banner.title)) source.setTitle(banner.title);
			if (source.getLanguage() != 0) source.setLanguage(0);
			if (source.getPriority() != banner.priority) source.setPriority(banner.priority);

			// Each banner has one backing product keyed "BNR_" plus the banner id; banner 12 uses
			// "BNR_12".
			String bannerItemPid = "BNR_" + banner.id;
			RealmResults<Product> results = source.getProducts().C()
					.D("title", bannerItemPid).n();
			results.g();

			Product mockProduct = realm.K0(Product.class).l("title", bannerItemPid).o();
			if (mockProduct == null) mockProduct = realm.x0(Product.class, bannerItemPid);

			if (StringUtils.differs(mockProduct.getAction(), banner.action))
				mockProduct.setAction(banner.action);
			if (StringUtils.differs(mockProduct.getCover(), banner.url))
				mockProduct.setCover(banner.url);

			mockProduct.getSources().removeAll(mockProduct.getSources().x()
					.C("id", banner.id).n());

			// The source is added only when the list is empty, so repeated syncs never add
			// duplicate links.
			if (mockProduct.getSources().isEmpty()) {
				mockProduct.getSources().add(source);
			}
		}
	}

	private SparseArray<Source> getCategoryMap() {
		RealmResults<Source> categories = realm.K0(Source.class).j("kind", 0).i("hidden", false)
				.H("id", Sort.ASCENDING)
				.n();
		SparseArray<Source> categoryMap = new SparseArray<>(categories.size());
		for (Source category : categories) {
			categoryMap.put(category.getId(), category);
		}
		return categoryMap;
	}

	// called on successful sync
	private void syncAppIds() {
		RealmResults<Source> sources = realm.K0(Source.class).n();
		for (Source source : sources) {
			Long appId = source.getLatestAppId();
			if (StringUtils.differs(appId, source.getAppId())) source.setAppId(appId);
		}
	}

	private void syncSpecialDiscount() {
		// When no type-2 source exists, the default categories are seeded and the lookup is
		// repeated. The title is set only if that second lookup succeeds.
		if (SourceFinder.findSourceByType(realm, 2) == null) {
			DefaultDataSeeder.seedCategories(realm);
		}
		Source source = SourceFinder.findSourceByType(realm, 2);
		if (source != null && StringUtils.differs(source.getTitle(), response.specialDiscountTitle)) {
			source.setTitle(response.specialDiscountTitle);
		}
	}

}
