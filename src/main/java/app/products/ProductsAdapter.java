/*
 * Shows products from a Realm query as a grid of icon cards in a RecyclerView. Each time the
 * observed results change, onDataChanged takes a frozen snapshot for binding and item counts. It
 * also takes a detached copy, which ProductDiffCallback compares with the previous copy so that
 * only changed rows are notified. Card width comes from the parent's measured width, deferred to
 * attach time if the parent was still unmeasured. Each view holder watches the shared download map
 * and shows a progress ring over its icon while the download keyed by its product title is active.
 * Clicks and long clicks hand the tagged product to the listener.
 */
package app.products;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.hmomeni.progresscircula.ProgressCircula;

import app.util.AppContext;
import app.util.LogHelper;
import app.util.StringUtils;

import app.download.DownloadItem;
import app.download.DownloadItemMap;
import app.download.DownloadStatus;

import app.image.RoundedTransformation;

import app.livedata.RealmLiveData;

import app.model2.Product;
import app.model2.Source;

import app.resources2.MainViewModel;

import app.settings.AppSettings;

import io.realm.OrderedRealmCollectionSnapshot;
import io.realm.Realm;
import io.realm.RealmResults;

import ir.sybevio.root.MainActivity;
import ir.sybevio.root.MyApp;
import ir.sybevio.root.R;
import ir.sybevio.root.customviews.labelview.AppCompatImageViewWithLabel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ProductViewHolder> implements ProductsListView {

    private final ProductsListView.ProductListListener listener;
    private final MainViewModel activity;
    private final RealmLiveData<Product> realmAdapter;
    private final RealmResults<Product> realmProducts;
    private final LiveData<DownloadItemMap> liveData;
    /**
     * Its kind decides both the row filter in the constructor and whether prices are hidden in
     * bind.
     */
    private final Source userSession;
    /**
     * Detached copies of the last published rows, used only as the old list of the next diff. It
     * starts empty, so the first change inserts every row.
     */
    private List<Product> products = new ArrayList<>();
    /**
     * Snapshot that binding and getItemCount read. It stays null, and the list shows zero rows,
     * until the first accepted data change.
     */
    private OrderedRealmCollectionSnapshot<Product> realmResults = null;
    /**
     * Zero until the first resize, which fixes it at 82% of the computed card width. Bind falls
     * back to 82% of thumbnailSize while it is still zero.
     */
    private int thumbnailWidth = 0;
    /**
     * Target card width in pixels for 120 dp, used as the divisor when deciding how many cards fit
     * across the parent.
     */
    private final int thumbnailSize = StringUtils.dpToPx(120);

    public ProductsAdapter(RealmResults<Product> results, Source userSession, MainActivity listener, MainViewModel activity, LiveData<DownloadItemMap> liveData) {
        this.activity = activity;
        this.listener = listener;
        this.userSession = userSession;
        // Kind 3 sessions list only products whose related field is not empty; other kinds use the
        // given results unchanged.
        if (userSession.getKind() == 3) {
            realmProducts = results.where().isNotEmpty("related").findAll();
        }
        else
            realmProducts = results;
        realmAdapter = new RealmLiveData<>(realmProducts);
        this.liveData = liveData;
        // Observing with the listener as lifecycle owner ties updates to its lifecycle. Each
        // delivered result reaches onDataChanged, which fills the list.
        realmAdapter.observe(listener, this::onDataChanged);
    }

    /*
    -----------------------------------------------------------------------------------------------

                                            Lifecycle
                                              Data

    -----------------------------------------------------------------------------------------------
     */

    private ViewGroup.LayoutParams resizeLayoutParams(ViewGroup.LayoutParams iconParams, int measuredWidth) {
        // The count of cards across is the measured width over thumbnailSize, with its fraction
        // replaced: below 0.85 the count becomes the whole part plus 0.35, otherwise the whole
        // part plus 1.35, leaving part of one more card showing. With thumbnailSize 360, a width
        // of 1080 gives 3.0, which becomes 3.35 for a 322 px card. A width of 1050 gives about
        // 2.92, which also becomes 3.35 for a 313 px card.
        float actualSize = ((float)measuredWidth/(float) thumbnailSize);
        LogHelper.verboseKeyValue(this, "current count", actualSize);
        float percent = actualSize % 1f;
        if (percent < 0.85f)
            percent = 0.35f;
        else if (percent >= 0.85f)
            percent = 1.35f;
        actualSize = (int)actualSize + percent;
        LogHelper.verboseKeyValue(this, "new count", actualSize);
        iconParams.width = (int) ((float)measuredWidth / actualSize);
        // Only the first resize sets thumbnailWidth, so later width changes resize the cards but
        // keep the thumbnail size; a 322 px card gives 264.
        if (thumbnailWidth == 0)
            thumbnailWidth = (int) (iconParams.width * 0.82);
        return iconParams;
    }

    /**
     * The returned Realm is what onDataChanged copies rows out of. With empty results and no open
     * view-model Realm there is nothing to fall back to.
     */
    private Realm getFirstValidItem(@NonNull RealmResults<Product> results) {
        Realm realm = activity.getRealm();
        // Falls back to the results' realm when the view model's realm is null or closed.
        // Returns null when neither passes.
        if (realm == null || realm.isClosed()) {
            realm = results.isEmpty() ? null : results.first().getRealm();
        }
        if (realm == null || realm.isClosed()) {
            return null;
        }
        return realm;
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        // Binds from the snapshot rather than from products, so rows match getItemCount. Positions
        // past the snapshot and null entries are left unbound.
        if (StringUtils.isNullOrEmpty(realmResults))
            return;
        if (position < realmResults.size()) {
            Product product = realmResults.get(position);
            if (product != null) {
                holder.bind(product);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position, @NonNull List<Object> payloads) {
        LogHelper.verboseKeyValue(this, "Bind at " + position + " with ", Arrays.toString(payloads.toArray()));
        // The default implementation ignores payloads and calls the two-argument bind, so every
        // payload from ProductDiffCallback still leads to a full rebind.
        super.onBindViewHolder(holder, position, payloads);
    }

    public void onDataChanged(RealmResults<Product> results) {
        LogHelper.verboseKeyValue(this, "InsideRecycler changed", results);
        // Unloaded or missing results are skipped without touching the current snapshot or copies.
        if (activity == null || results == null || !results.isLoaded()) {
            return;
        }
        Realm realm = getFirstValidItem(results);
        if (realm == null) {
            return;
        }

        // The snapshot must be set before dispatchUpdatesTo, because the notifications it sends
        // make RecyclerView read getItemCount and bind from realmResults.
        realmResults = realmProducts.createSnapshot();
        List<Product> updated;
        // Copies are taken from realmProducts rather than from the delivered results, so the diff
        // compares the same filtered rows that the snapshot shows.
        updated = realm.copyFromRealm(realmProducts);        
        LogHelper.verboseKeyValue(this, "Changed, Last data: ", Arrays.toString(products.toArray()));
        LogHelper.verboseKeyValue(this, "Changed, Updated data: ", Arrays.toString(updated.toArray()));

        ProductDiffCallback productDiffCallback = new ProductDiffCallback(products, updated);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(productDiffCallback);

        // products is replaced only after the diff is calculated, since the callback holds the old
        // list as its old side.
        products = updated;
        diffResult.dispatchUpdatesTo(this);
    }


    /*
    -----------------------------------------------------------------------------------------------

                                            Lifecycle
                                            ViewHolder

    -----------------------------------------------------------------------------------------------
     */

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_list_icon, parent, false);
        int measuredWidth = parent.getMeasuredWidth();
        LogHelper.verboseKeyValue(this, "parent.measuredWidth", measuredWidth);
        // An unmeasured parent leaves the card at its inflated size and tags it, so
        // onViewAttachedToWindow can resize it once a width is known.
        if (measuredWidth == 0)
            view.setTag(R.id.tag_recycler_measured_is_zero, true);
        else {
            view.setLayoutParams(resizeLayoutParams(view.getLayoutParams(), parent.getMeasuredWidth()));
        }
        return new ProductViewHolder(view, listener, liveData);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ProductViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Clearing the tag before resizing makes this happen once per view; later attaches of the
        // same view keep its width.
        if (Boolean.TRUE.equals(holder.itemView.getTag(R.id.tag_recycler_measured_is_zero))) {
            ViewParent parentObject = holder.itemView.getParent();
            if (parentObject instanceof View) {
                int oldWidth = ((View)parentObject).getMeasuredWidth();
                LogHelper.debugKeyValue(this, "onAttach parent measured width", oldWidth + "");
                holder.itemView.setTag(R.id.tag_recycler_measured_is_zero, null);
                holder.itemView.setLayoutParams(resizeLayoutParams(holder.itemView.getLayoutParams(), oldWidth));
            }
        }
    }

    public void onViewRecycled(ProductViewHolder holder) {
        // Clearing bound makes onDownloadChanged ignore updates for this holder until bind sets it
        // again.
        holder.setBound(false);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (realmResults != null) {
            count = realmResults.size();
        }
        return count;
    }


    /**
     * Holds one card's views and its download state; downloadId and bound link the holder to the
     * download map between bind and recycle.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

        /**
         * Span objects are made once per holder and attached to the fresh text built on each bind.
         */
        private final Object strikeSpan;
        private final Object boldSpan;
        private final Object packageColorSpan;
        private final Object wrongColorSpan;
        public AppCompatButton clickButton;
        private AppCompatImageViewWithLabel imageView;
        private ProgressCircula progressView;
        private String downloadId;
        private boolean bound;
        private boolean progressShown;
        private AppCompatTextView titleView;
        private AppCompatTextView priceView;
        private AppCompatTextView discountedPriceView;
        private AppCompatImageView licensedBadge;
        private AppCompatImageView downloadBadge;
        private AppCompatImageView boxBadge;

        ProductViewHolder(View view, LifecycleOwner lifeCycleOwner, LiveData<DownloadItemMap> observedData) {
            super(view);
            strikeSpan = new StrikethroughSpan();
            boldSpan = new StyleSpan(Typeface.BOLD);
            packageColorSpan = new ForegroundColorSpan(view.getContext().getResources().getColor(R.color.package_color));
            wrongColorSpan = new ForegroundColorSpan(view.getContext().getResources().getColor(R.color.wrong_text));
            int correctColorSpan = view.getContext().getResources().getColor(R.color.correct_text);

            imageView = view.findViewById(R.id.image);
            titleView = view.findViewById(R.id.title);
            priceView = view.findViewById(R.id.price);
            discountedPriceView = view.findViewById(R.id.price_discounted);
            clickButton = view.findViewById(R.id.click);
            licensedBadge = view.findViewById(R.id.licensed);
            downloadBadge = view.findViewById(R.id.download);
            boxBadge = view.findViewById(R.id.box);
            progressView = view.findViewById(R.id.progress_circular);

            titleView.getResources();
            Typeface menuTypeface = AppSettings.FontSizes.getFontManager().getTypeface(AppSettings.FontRole.MENU_PERSIAN_VAZIR);

            Typeface persianTypeface = AppSettings.FontSizes.getFontManager().getTypeface(AppSettings.FontRole.PERSIAN);

            titleView.setTypeface(menuTypeface);
            priceView.setTypeface(menuTypeface);
            discountedPriceView.setTypeface(menuTypeface);
            discountedPriceView.setTextColor(correctColorSpan);
            imageView.setLabelOrientation(1);
            imageView.setLabelDistance(25);
            imageView.setLabelStrokeWidth(0);
            imageView.setLabelHeight(25);
            imageView.setLabelTextSize(StringUtils.dpToPxWithContext(16, imageView.getContext()));
            imageView.setLabelBackgroundColor(AppSettings.getColor2(R.color.crimson));
            imageView.setTypeface(persianTypeface);
            imageView.setLabelVisual(false);
            progressView.setVisibility(View.GONE);
            progressView.setRimColor(Color.WHITE);
            progressView.setRimWidth(StringUtils.dpToPxWithContext(3, AppContext.getContext()));
            progressView.setTextColor(Color.WHITE);
            progressView.setSpeed(1.5f);

            clickButton.setOnClickListener(this::onClick);
            clickButton.setOnLongClickListener(this::onLongClick);
            // Every holder observes the download map for the owner's lifecycle, so each change
            // reaches all created holders, bound or not.
            observedData.observe(lifeCycleOwner, this::onDownloadChanged);
        }


        private void showProgress() {
            // progressShown guards both methods, so visibility and tint change only on a real
            // transition.
            if (!progressShown) {
                progressView.setIndeterminate(true);
                progressView.setVisibility(View.VISIBLE);
                // The icon is tinted with the theme's download tint in MULTIPLY mode while the
                // ring shows; hideProgress removes the tint list.
                ImageViewCompat.setImageTintMode(imageView, PorterDuff.Mode.MULTIPLY);
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(AppSettings.ThemeColors.getMainDownloadTint()));
                progressShown = true;
            }
        }

        private void hideProgress() {
            if (progressShown) {
                progressView.setVisibility(View.GONE);
                ImageViewCompat.setImageTintList(imageView, null);
                progressShown = false;
            }
        }

        private void updateProgress(DownloadItem item) {
            // The ring stays indeterminate unless the item is DOWNLOADING with known, nonzero
            // sizes, which also keeps the division below from dividing by zero.
            boolean isUnknownSize = (item.status != DownloadStatus.DOWNLOADING);
            Long total = item.getTotalBytes();
            Long current = item.getDownloadedBytes();
            if (isUnknownSize || current == null || total == null || total == 0) {
                // Each setter is guarded so that repeated updates do not reset the ring's current
                // mode.
                if (!progressView.getIndeterminate())
                    progressView.setIndeterminate(true);
                if (progressView.getShowProgress())
                    progressView.setShowProgress(false);
            }
            else {
                if (progressView.getIndeterminate())
                    progressView.setIndeterminate(false);
                if (!progressView.getShowProgress())
                    progressView.setShowProgress(true);
                // The percent is current times 100 over total, truncated: 512 of 2048 bytes gives
                // 25.
                int value = total > 0 ? (int) (current * 100.0 / total) : 0;
                progressView.setProgress(value);
            }
        }

        // when download objects change
        public void onDownloadChanged(DownloadItemMap downloads) {
            LogHelper.verbose("DLDBG", "onDownloadChanged");
            // Updates are dropped for holders not bound to a product, and for products whose
            // title, used as the download key, is empty.
            if (!bound) {
                return;
            }
            if (StringUtils.isEmpty(downloadId))
                return;
            DownloadItem item = downloads != null ? downloads.get(downloadId) : null;
            // A missing entry and an inactive status both hide the ring.
            if (item != null && item.status.isActive()) {
                LogHelper.verboseKeyValue("DLDBG", "job is active & mode is ", progressShown);
                showProgress();
                updateProgress(item);
            }
            else
                hideProgress();
        }

        void setLabelResText(int resString) {
            imageView.setLabelText(imageView.getResources().getString(resString));
            imageView.setLabelVisual(true);
        }

        void setLabelText(String string) {
            imageView.setLabelText(string);
            imageView.setLabelVisual(true);
        }

        public void bind(Product product) {
            // Products no longer valid leave the holder as it was, including its bound flag and
            // previous download id.
            if (!product.isValid())
                return;
            // bound and downloadId are set first, so download updates that arrive afterwards
            // target this product; its title serves as the download key.
            bound = true;
            downloadId = product.getTitle();
            AppCompatImageViewWithLabel imageView = this.imageView;
            Resources resources = titleView.getResources();
            // A null slug becomes empty text, so the spans below then cover zero characters.
            SpannableStringBuilder name = new SpannableStringBuilder(StringUtils.orDefault(product.getSlug(), ""));
            String URL = product.getNotes();

            try {
                // Falls back to 82% of thumbnailSize until a resize has set the field.
                int thumbnailWidth = ProductsAdapter.this.thumbnailWidth <= 0 ? (int) (ProductsAdapter.this.thumbnailSize * 0.82) : ProductsAdapter.this.thumbnailWidth;
                if (thumbnailWidth > 0) {
                    // A URL without "cover.jpg" is loaded as is. A null cover URL throws here, is
                    // caught below, and clears the image.
                    String URLThumb = URL.replace("cover.jpg", "cover_thumb.jpg");
                    // Images are resized to a square and rounded with a radius of one eighth of
                    // the width, which is 33 px for a 264 px thumbnail.
                    MyApp.picassoInstance()
                            .load(URLThumb)
                            .resize(thumbnailWidth, thumbnailWidth)
                            .transform(new RoundedTransformation(thumbnailWidth / 8, 0))
                            .into(imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MyApp.picassoInstance().cancelRequest(imageView);
                imageView.setImageDrawable(null);
            }

            //check for sale, new, update
            int topLeftBoxIcon = 0; //can be (1 : licensed | 2 : update | 3 : download | 4 : box)
            boolean hasDiscount = product.isOnSale();
            boolean isRealPackage = product.isOwned(); // owned items also show the crossed-out price
            // Rank 1 marks apps for the icon logic, and rank 2 later selects the demo label.
            boolean isApp = product.getRank() == 1;

            // For apps not owned: icon 2 when the server version (limit) exceeds the installed one
            // (weight). Otherwise icon 1 if downloaded, or 3 if not.
            if (isApp) {
                int oldVersion = product.getLimit();
                int newVersion = product.getWeight();
                // Owned apps show the licensed icon, otherwise the update or download icon
                if (product.isOwned()) {
                    topLeftBoxIcon = 1;
                } else {
                    // oldVersion reads limit and newVersion reads weight. Limit 5 with weight 4
                    // gives icon 2, while 4 with 4 gives icon 1, or icon 3 if the product is not
                    // available.
                    topLeftBoxIcon = oldVersion > newVersion ? 2 : 1;
                    if (topLeftBoxIcon == 1 && !product.isAvailable())
                        topLeftBoxIcon = 3;
                }
            } else {
                // Owned items get a highlighted title and the box icon
                if (product.isOwned()) {
                    // Both spans run over the whole title; owned non-app items never get the
                    // update or download icon.
                    name.setSpan(packageColorSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    name.setSpan(boldSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    topLeftBoxIcon = 4;
                }
            }

            // The order below sets the badge priority
            if (hasDiscount) {
                // A discount value above 1 shows the fixed sale label; a value of 1 or below shows
                // the computed percentage with a minus sign in front.
                if (product.getDiscount() > 1)
                    setLabelResText(R.string.main_inside_adapter_badge_discount); // SALE
                else {
                    String salePercent = StringUtils.formatPercent(product.getDiscountPercent());
                    setLabelText("-" + salePercent + "%"); //SALE PERCENT
                }
            } else if (product.isNewProduct()) {
                setLabelResText(R.string.main_inside_adapter_badge_new); //NEW
            } else if (product.isComingSoon()) {
                setLabelResText(R.string.main_inside_adapter_badge_soon); //COMMING SOON
            } else if (topLeftBoxIcon == 2) {
                setLabelResText(R.string.main_inside_adapter_badge_update); // UPDATE
            } else {
                if (product.getRank() == 2) {
                    setLabelResText(R.string.main_inside_adapter_badge_demo); //DEMO
                } else
                    hideLabel();
            }

            //Prices

            if (hasDiscount || isRealPackage) {
                if (discountedPriceView.getVisibility() == View.GONE)
                    discountedPriceView.setVisibility(View.VISIBLE);

                // Crossed-out original price
                int defaultPrice = isRealPackage ? product.getPrice() : product.getVersion();
                // Owned items strike through getPrice and discounted ones strike through
                // getVersion, rounded first; the discounted price view then shows
                // getDiscountedPrice.
                SpannableStringBuilder removedPriceWithDiscount = new SpannableStringBuilder(formatPrice(resources, StringUtils.roundPrice(defaultPrice)));
                removedPriceWithDiscount.setSpan(strikeSpan, 0, removedPriceWithDiscount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                removedPriceWithDiscount.setSpan(wrongColorSpan, 0, removedPriceWithDiscount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceView.setText(removedPriceWithDiscount);

                discountedPriceView.setText(formatPrice(resources, product.getDiscountedPrice()));
            }
            else {
                if (discountedPriceView.getVisibility() == View.VISIBLE)
                    discountedPriceView.setVisibility(View.GONE);

                // Without a discount or ownership, getVersion is shown as the plain price and the
                // discounted view is hidden.
                priceView.setText(formatPrice(resources, product.getVersion()));
            }

            // Kind 3 sessions hide both price views whichever branch ran above.
            if (userSession.getKind() == 3) {
                priceView.setVisibility(View.GONE);
                discountedPriceView.setVisibility(View.GONE);
            }

            // At most one of the three badges shows. Icon 2 has no badge of its own and appears
            // only through the update label.
            licensedBadge.setVisibility(topLeftBoxIcon == 1 ? View.VISIBLE : View.GONE);
            downloadBadge.setVisibility(topLeftBoxIcon == 3 ? View.VISIBLE : View.GONE);
            boxBadge.setVisibility(topLeftBoxIcon == 4 ? View.VISIBLE : View.GONE);

            // The tag carries the product to onClick and onLongClick, so a click reports the
            // product of the last successful bind.
            clickButton.setTag(product);
            titleView.setText(name);
        }

        public void onClick(View v) {
            if (listener != null) {
                Object item = v.getTag();
                if (item instanceof Product) {
                    listener.onItemClick((Product) item);
                }
            }
        }

        boolean onLongClick(View v) {
            if (listener != null) {
                Object item = v.getTag();
                if (item instanceof Product) {
                    listener.onItemLongClick((Product) item);
                }
            }
            // Returning true consumes the long press, so it is not also delivered as a click.
            return true;
        }

        private String formatPrice(Resources resources, int price) {
            // A zero or negative price shows the free text instead of a formatted number.
            return price > 0 ?
                    resources.getString(R.string.main_inside_adapter_price, StringUtils.formatNumber(price)) :
                    resources.getString(R.string.main_inside_adapter_price_free);
        }

         void setBound(boolean flag) {
            bound = flag;
        }

        void hideLabel() {
            imageView.setLabelVisual(false);
        }
    }

    /**
     * Adds nothing beyond the default behavior.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
