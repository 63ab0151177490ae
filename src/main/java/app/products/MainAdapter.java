/*
 * Shows a vertical list of product categories, each either a banner row or a row holding its own
 * horizontal product list. The view model's category query feeds onCategoriesChanged, which
 * filters the categories by the saved language, copies them out of Realm and diffs them against
 * the list shown. It then rebuilds one nested adapter per category in nestedAdapters before
 * sending the diff updates. Binding looks up the nested adapter for each category and builds it if
 * it is missing. Kinds 7 and 8 take the banner view type and a ProductSelector; every other kind
 * takes the category view type and a ProductsAdapter.
 */
package app.products;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearSnapHelper;

import app.model2.Language;
import app.model2.Product;
import app.model2.Source;
import app.resources2.MainViewModel;
import app.settings.AppSettings;
import app.util.AppContext;
import app.util.LogHelper;
import app.util.StringUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import ir.sybevio.root.MainActivity;
import ir.sybevio.root.MyApp;
import ir.sybevio.root.R;
import ir.sybevio.root.customviews.countdown.CountDownRestrictView;
import ir.sybevio.root.customviews.countdown.HighlightStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import realm.model.StringPair;

public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Detached copies of the categories on screen, in display order; DiffUtil reads this same list
     * as the old list.
     */
    private final List<Source> items;
    private final MainViewModel viewModel;
    private final MainActivity activity;
    /**
     * Nested adapter for each category, keyed by the Source instances held in items; cleared and
     * refilled on each category change.
     */
    private HashMap<Source, ProductsListView> nestedAdapters;
    private final MainActivity.DownloadServiceConnection settings;

    public MainAdapter(MainActivity receivedActivity, MainViewModel receivedViewModel) {

        viewModel = receivedViewModel;
        activity = receivedActivity;
        items = new ArrayList<>(5);
        nestedAdapters = new HashMap<>(5);

        settings = activity.getServiceConnection();

        // The activity is the lifecycle owner, so updates arrive only while it is active; items
        // stays empty until the first delivery.
        viewModel.getProductsQuery().observe(activity, this::onCategoriesChanged);
    }

    /**
     * Creates the nested adapter for one category from its visible products; a null query result
     * adds no entry, so binding will try again later.
     */
    private void prepareNestedAdapter(Realm realm, Source source) {
        RealmResults<Product> books = source.queryVisibleBooks(realm);
        if (books != null) {

            // Kinds 7 and 8 are banner categories
            if (source.getKind() == 7
                    || source.getKind() == 8) {
                nestedAdapters.put(source, new ProductSelector(books, source, activity, viewModel));
            } else {
                nestedAdapters.put(source, new ProductsAdapter(books, source, activity, viewModel, activity.getDownloadState()));
            }
        }
    }

    /**
     * Keeps every category whose kind is not 0, and of the kind-0 ones only those whose priority
     * equals the saved language's code, sorted by pageSize ascending. For example, with code 3 a
     * kind-0 category with priority 3 stays and one with priority 5 is dropped. An unset language,
     * ALL or UNKNOWN returns the data unfiltered and unsorted.
     */
    private RealmResults<Source> queryCategories(RealmResults<Source> data, MainViewModel receivedViewModel){

        // The setting's second value is read as an English language name.
        StringPair persisted = receivedViewModel.getRealmHelper().getLanguage();
        if (persisted.isSet()){

            String language = persisted.getSecondValue();
            Language languageCode = Language.fromEnglishName(language);

            if (languageCode != Language.ALL && languageCode != Language.UNKNOWN) {
                return data.where()
                        .notEqualTo("kind", 0)
                        .or()
                        .beginGroup()
                        .equalTo("kind", 0)
                        .equalTo("priority", languageCode.getCode())
                        .endGroup()
                        .sort("pageSize", Sort.ASCENDING)
                        .findAll();
            }
        }
        return data;
    }

    public void onCategoriesChanged(RealmResults<Source> categories) {
        LogHelper.verboseKeyValue(this, "MainAdapter Categories changed", categories);

        if (viewModel != null && categories != null) {
            Realm realm = viewModel.getRealm();

            // With no view model Realm, the first category's Realm is used instead; an empty list
            // then returns early and leaves the shown items as they were.
            if (realm == null) {
                if (categories.isEmpty()) return;
                Source source = categories.first();
                realm = Objects.requireNonNull(source).getRealm();
                if (realm == null) return;
            }

            // copyFromRealm gives detached objects, so the shown list and the map keys stay fixed
            // when the Realm data changes later.
            List<Source> unmanaged = realm.copyFromRealm(queryCategories(categories, viewModel));

            // The diff must run before items is cleared, because the callback holds this same list
            // rather than a copy.
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MainAdapterDiffCallback(items, unmanaged));

            items.clear();
            items.addAll(unmanaged);

            nestedAdapters.clear();

            for (Source source : items) {
                prepareNestedAdapter(realm, source);
            }
            // Updates go out only after every nested adapter exists, so the binds they trigger
            // find their adapters in the map.
            diffResult.dispatchUpdatesTo(this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Source source = items.get(position);
        if (source == null) return 0;
        int kind = source.getKind();
        // 2 selects the banner layout in onCreateViewHolder; 1, and 0 for a null entry, both get
        // the category layout.
        return  (kind == 7 || kind == 8) ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        LogHelper.verboseKeyValue(this, "pos : ", position);

        if (items != null && items.size() > position) {
            Source source = items.get(position);

            if (source == null) return;

            ProductsListView nestedAdapter = nestedAdapters.get(source);

            // A missing entry means the query returned null earlier or the map was cleared; after
            // the rebuild the adapter can still be null, and a banner holder is then left unbound.
            if (nestedAdapter == null) {
                // Array is dirty, refresh
                Realm realm = viewModel.getRealm();
                if (realm == null) return;
                prepareNestedAdapter(realm, source);
                nestedAdapter = nestedAdapters.get(source);
            }

            if (holder instanceof CategoryViewHolder) {
                ((CategoryViewHolder) holder).bind(source, nestedAdapter);
            }
            else if (holder instanceof BannerViewHolder && nestedAdapter instanceof ProductSelector) {
                ((BannerViewHolder) holder).bind(source, (ProductSelector) nestedAdapter);
            }
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payload) {
        LogHelper.verboseKeyValue(this, "pos : " + position + ", payload : ", payload);

        // With no payload, the base class hands off to the two-argument onBindViewHolder for a
        // full bind.
        if (!StringUtils.hasItems(payload)) {
            super.onBindViewHolder(holder, position, payload);
        }
        else {
            for (Object o : payload) {
                LogHelper.verboseFor(this, "payload used : " + o);
                // Payloads are the new Source objects from MainAdapterDiffCallback's payload. A
                // missing adapter is not rebuilt here. A null then reaches CategoryViewHolder.bind, which
                // keeps the previous nested adapter.
                if (o instanceof Source) {
                    Source source = (Source) o;
                    // The payload is the same instance that was put into items and used as a map
                    // key, so the lookup finds the adapter built for it.
                    ProductsListView nestedAdapter = nestedAdapters.get(source);
                    if (holder instanceof CategoryViewHolder) {
                        ((CategoryViewHolder) holder).bind(source, nestedAdapter);
                    }
                    else if (holder instanceof BannerViewHolder && nestedAdapter instanceof ProductSelector) {
                        ((BannerViewHolder) holder).bind(source, (ProductSelector) nestedAdapter);
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LogHelper.verboseKeyValue(this, "viewtype is ", viewType);

        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_inside_banner, parent, false);
            return new BannerViewHolder(v);
        }

        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_recycler_adapter, parent, false);

        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);

        if (recyclerView != null) {
            // The third argument reverses the layout, so the first product sits at the far end
            // from the usual start.
            LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, true);
            recyclerView.setLayoutManager(layoutManager);

            // Remove any previous fling handling before attaching the snap helper
            recyclerView.setOnFlingListener(null);

            // attachToRecyclerView throws if another fling listener is already set, which is why
            // the listener is cleared just before.
            LinearSnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        }
        return new CategoryViewHolder(root);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView banner;
        public AppCompatTextView header;

        private String link;

        /**
         * Sets the Persian typeface on the header and connects the click handler for the banner.
         */
        public BannerViewHolder(View bannerView) {
            super(bannerView);
            header = bannerView.findViewById(R.id.header);
            banner = bannerView.findViewById(R.id.banner);

            final Typeface typeface = AppSettings.FontSizes.getFontManager().getTypeface(AppSettings.FontRole.PERSIAN);
            header.setTypeface(typeface);

            banner.setOnClickListener(this::onBannerClick);
        }

        // Copies the banner link and shows it
        private void onBannerClick(View view) {
            // link holds the subtitle of the product from the last bind that had an image; before
            // any such bind it is unset and a click does nothing.
            if (StringUtils.hasText(link)) {
                AppContext.copyToClipboard(link);

                // Show a toast with the link to copy it now
                Toast.makeText(banner.getContext(), link, Toast.LENGTH_SHORT).show();
            }
        }

        public void bind(Source source, ProductSelector productSelector) {

            String name = source.getName();

            if (StringUtils.hasText(name)) {
                header.setText(name);
                header.setVisibility(View.VISIBLE);
            }
            else {
                header.setVisibility(View.GONE);
            }

            // The image URL comes from the product's notes and the copied link from its subtitle.
            // With no product or no notes, the image and link from an earlier bind of this holder
            // stay as they are.
            Product product = productSelector.getCurrentProduct();

            if (product != null && StringUtils.hasText(product.getNotes())) {
                MyApp.picassoInstance().load(product.getNotes()).into(banner);
                link = product.getSubtitle();
            }
        }
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView header;
        public RecyclerView recyclerView;

        public AppCompatImageView flag;
        public CountDownRestrictView countdown;

        public Group countdownGroup;

        public CategoryViewHolder(View wholeView) {
            super(wholeView);
            header = wholeView.findViewById(R.id.header);
            recyclerView = wholeView.findViewById(R.id.recyclerView);

            flag = wholeView.findViewById(R.id.flag);
            countdown = wholeView.findViewById(R.id.countdown);

            countdownGroup = wholeView.findViewById(R.id.countdown_group);

            countdownSubtitle = wholeView.findViewById(R.id.countdown_subtitle);

            Typeface typeface = AppSettings.FontSizes.getFontManager().getTypeface(AppSettings.FontRole.PERSIAN);
            header.setTypeface(typeface);

            typeface = AppSettings.FontSizes.getFontManager().getTypeface(AppSettings.FontRole.MENU_PERSIAN_VAZIR);
            countdownSubtitle.setTypeface(typeface);

            // The listener hides countdownGroup when the timer reports it has started and shows it
            // again when the timer finishes; ticks change nothing.
            countdown.setListener(new CountDownRestrictView.TimerListener() {
                @Override
                public void onStarted() {
                    // Hide Groups
                    countdownGroup.setVisibility(View.GONE);
                }

                @Override
                public void onTick(int timeLeft) {
                }

                @Override
                public void onFinished() {
                    countdownGroup.setVisibility(View.VISIBLE);
                }
            });

            countdown.setStyle(new HighlightStyle());
        }

        public AppCompatTextView countdownSubtitle;

        public void bind(Source source, ProductsListView nestedAdapter) {
            header.setText(source.getName());

            bindFlag(source.getPriority());
            bindCountdown(source.getLastChecked());

            // Any other adapter type, or null, leaves the previous adapter on the nested list.
            if (nestedAdapter instanceof ProductsAdapter) {
                recyclerView.setAdapter((RecyclerView.Adapter) nestedAdapter);
            }
        }

        /**
         * A null timestamp hides the subtitle and group and stops any timer left from an earlier
         * bind of this recycled holder.
         */
        void bindCountdown(Long dateTimestamp) {
            // The subtitle stands outside the group and goes with the countdown.
            countdownSubtitle.setVisibility(dateTimestamp != null ? View.VISIBLE : View.GONE);
            if (dateTimestamp != null) {
                countdownGroup.setVisibility(View.VISIBLE);
                countdown.startCountdown(dateTimestamp);
            }
            else {
                countdownGroup.setVisibility(View.GONE);
                // Stop potential previous timer
                countdown.stop();
            }
        }

        public void bindFlag(int language) {
            Language l = Language.fromCode(language);

            // The flag shows only for a known language with a non-zero drawable; every other case
            // hides it.
            if (l != null && l != Language.UNKNOWN) {
                int flagRes = l.getFlagResource();

                if (flagRes != 0) {
                    flag.setImageResource(flagRes);

                    if (flag.getVisibility() == View.GONE) {
                        flag.setVisibility(View.VISIBLE);
                    }

                    return;
                }
            }

            flag.setVisibility(View.GONE);
        }
    }
}
