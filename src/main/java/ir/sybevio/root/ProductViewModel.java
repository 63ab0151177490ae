/*
 * Drives a product screen: it looks the product up in local storage through Products, wraps it in
 * a Resource it observes, and republishes the product's fields as LiveData along with a
 * PurchaseState. loadProduct first publishes any stored copy and then sends an InfoRequest. When
 * that request succeeds, ProductUpdater syncs the reply into Realm and fetchProductModel runs
 * again. prepareBuy sends a BuyRequest; a "ready" reply opens a web page and marks a request
 * pending, so the next asynchronous loadProduct refetches instead of returning early. At most one
 * request of each kind is held at a time, and onCleared cancels both and detaches the observer.
 */
package ir.sybevio.root;

import android.net.Uri;

import androidx.core.util.Pair;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import app.model2.Product;
import app.network.ServerConfig;
import app.network.BaseApiRequest;
import app.network.SessionStore;
import app.util.IntegerHolder;
import app.util.AppContext;
import app.util.LogHelper;
import app.util.StringUtils;

import com.android.volley.VolleyError;

import io.realm.Realm;

import ir.sybevio.root.connection.ProductDetails;
import ir.sybevio.root.connection.ProductUpdater;
import ir.sybevio.root.connection.PurchaseResult;
import ir.sybevio.root.products.Products;

import livedata.events.SingleLiveEvent;

import org.json.JSONException;
import org.json.JSONObject;

import data.Resource;

public class ProductViewModel extends ViewModel implements Observer<Product> {
    /**
     * Set once by whichever of prepareBuy or loadProduct runs first; any different id passed to a
     * later call is ignored.
     */
    private String productId;

    private InfoRequest infoRequest = null;
    private BuyRequest buyRequest = null;

    private Products products;
    private Resource<Product> productLiveData = null;
    private final MutableLiveData<String> titleText = new MutableLiveData<>();
    private final MutableLiveData<String> priceText = new MutableLiveData<>();
    private final MutableLiveData<Integer> fileSize = new MutableLiveData<>();

    private final MutableLiveData<Integer> progress = new MutableLiveData<>();
    private final MutableLiveData<Integer> progressMax = new MutableLiveData<>();

    private final MutableLiveData<Boolean> buyEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> bought = new MutableLiveData<>();

    private final MutableLiveData<String> openUrl = new MutableLiveData<>();

    private final MutableLiveData<Pair<Integer,Integer>> progressRange = new MutableLiveData<>();

    private final MutableLiveData<PurchaseState> state = new MutableLiveData<>();

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);

    private final SingleLiveEvent<Object> events = new SingleLiveEvent<>();

    /**
     * Set when the purchase page is opened, so that returning to the screen forces a fresh info
     * request; loadProduct clears it after sending one.
     */
    private boolean requestPending = false;

    /**
     * Becomes true only when a ProductUpdater sync returns 1, and it is never reset.
     */
    private boolean infoLoaded = false;

    /**
     * If Products cannot be created, products stays null, so fetchProductModel and isApp find
     * nothing; the state starts at LOAD either way.
     */
    public ProductViewModel() {
        try {
            this.products = new Products();
        } catch (Products.RealmError error) {
            error.printStackTrace();
        }

        setState(PurchaseState.LOAD);
    }

    private void openPurchaseUrl(String token) {
        if (StringUtils.isEmpty(token)) {
            return;
        }

        SessionStore user = new SessionStore();
        // Built as web base + encoded user + "/" + token + "?p=" + productId; for example, user "a
        // b" with token "t1" and id "7" gives base + "a%20b/t1?p=7".
        String urlWithToken = ServerConfig.getWebUrl() + Uri.encode(user.getUser()) + "/" + token + "?p=" + productId;

        // The logged text is the whole URL encoded once more, not the exact string that is opened.
        LogHelper.verboseFor(this, "open url : " + Uri.encode(urlWithToken));
        // Marked before leaving the app, so the next asynchronous loadProduct on return fetches
        // the product again.
        this.markRequestPending();
        AppContext.openUrl(AppContext.getContext(), urlWithToken);
    }

    private void cancelBuyRequest() {
        if (null != buyRequest) {
            try {
                // Failures while cancelling are printed and ignored; the field is still cleared so
                // that a new request can be created.
                buyRequest.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            buyRequest = null;
        }
    }

    private void cancelInfoRequest() {
        if (null != infoRequest) {
            try {
                infoRequest.cancel();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Clearing the field lets loadProduct and the request callbacks tell that no info
            // request is outstanding.
            infoRequest = null;
        }
    }

    /**
     * setValue may only be used on the main thread; postValue from another thread delivers later,
     * so getState can briefly return the old value.
     */
    void setState(PurchaseState state) {
        if (StringUtils.isMainThread()) {
            this.state.setValue(state);
        }
        else {
            this.state.postValue(state);
        }
    }

    public void prepareBuy(String productId) {
        if (null == this.productId) {
            this.productId = productId;
        }

        // Any earlier buy request is cancelled first, so only the newest one is held.
        if (null != this.buyRequest) {
            cancelBuyRequest();
        }

        // Uses the stored productId, not the argument, once an id has been set.
        this.buyRequest = new BuyRequest(this.productId);
        this.buyRequest.trySend();
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        cancelInfoRequest();
        cancelBuyRequest();

        // The resource is observed with observeForever, so without this it would keep calling
        // onChanged after the view model is gone.
        if (null != productLiveData) {
            productLiveData.removeObserver(this);
        }
    }

    public void loadProduct(String productId, boolean async){
        if (null == this.productId) {
            this.productId = productId;
        }

        // Publishes the stored copy at once, before any network reply arrives.
        fetchProductModel();

        // An asynchronous reload is skipped when info has already loaded and no purchase is
        // pending; with async false the request is always sent.
        if (!requestPending && async && infoLoaded) {
            return;
        }

        if (null != infoRequest) {
            cancelInfoRequest();
        }

        this.infoRequest = new InfoRequest(this.productId);
        this.infoRequest.trySend();
        // Reset only after a new request is under way.
        this.requestPending = false;
    }


    public void fetchProductModel() {
        // Builds the resource only once; the call does nothing while the product isn't stored yet,
        // and the InfoRequest success handler calls it again after syncing.
        if (null == productLiveData && null != products && null != productId) {
            Product product = products.findProduct(productId);

            if (null != product) {
                productLiveData = new Resource<>(product);

                // observeForever needs no lifecycle owner; the direct onChanged call below
                // publishes the current values immediately.
                productLiveData.observeForever(this);

                // trigger
                this.onChanged(product);
            }
        }
    }

    @Override
    public void onChanged(Product product) {
        LogHelper.verboseFor(this, "ProductModel Changed ");

        // A null or invalid product publishes nothing and fires no event.
        if (product != null && product.isValid()) {
            titleText.setValue(product.getSlug());
            priceText.setValue(product.getSku());
            progressRange.setValue(new Pair<>(product.getVersion(), product.getDiscountedPrice()));
            progress.setValue(product.getStock());
            progressMax.setValue(product.getQuantity());
            openUrl.setValue(product.getDescription());

            // Views picks the state: 0 gives BUY; 1 gives UPDATE, OPEN or DOWNLOAD depending on
            // the local file; 2 enables buying and gives BUY. Any other value leaves the state as
            // it was.
            switch (product.getViews()) {
                case 0:
                    setState(PurchaseState.BUY);
                    break;
                case 1:
                    // The holder is filled by isDownloaded, and its value is published as fileSize
                    // only when the file is found.
                    IntegerHolder actualSize = new IntegerHolder(null);
                    if (products.isDownloaded(product, actualSize)) {
                        fileSize.setValue(actualSize.value);


                        // For example, limit 5 and weight 3 gives UPDATE, while limit 3 and weight
                        // 3 gives OPEN.
                        if (product.getLimit() > product.getWeight()) {
                            setState(PurchaseState.UPDATE);
                        }
                        else {
                            setState(PurchaseState.OPEN);
                        }


                    }
                    else {
                        setState(PurchaseState.DOWNLOAD);
                    }
                    break;
                case 2:
                    buyEnabled.setValue(true);

                    if (products.isPurchased(product)) {
                        // Bought is only ever set to true here and is never cleared.
                        bought.setValue(true);
                    }

                    setState(PurchaseState.BUY);
            }

            // Fires once for each valid change, whichever case ran.
            events.trigger();
        }
    }


    /**
     * An app product (type 1, kept as its rank) downloads through the service's app path.
     */
    public boolean isApp() {
        // Looks the product up again on each call instead of using the observed resource.
        Product product = products != null ? products.findProduct(productId) : null;
        return product != null && product.getRank() == 1;
    }

    public void markRequestPending() {
        requestPending = true;
    }

    public MutableLiveData<Integer> getProgress() {
        return progress;
    }

    public MutableLiveData<Integer> getProgressMax() {
        return progressMax;
    }

    public MutableLiveData<Integer> getFileSize() {
        return fileSize;
    }

    public SingleLiveEvent<Object> getEvents() {
        return events;
    }

    public MutableLiveData<String> getPriceText() {
        return priceText;
    }

    public MutableLiveData<Pair<Integer, Integer>> getProgressRange() {
        return progressRange;
    }

    public boolean isRequestPending() {
        return requestPending;
    }

    public PurchaseState getState() {
        return state.getValue();
    }

    public MutableLiveData<PurchaseState> getStateLiveData() {
        return state;
    }

    public MutableLiveData<String> getOpenUrl() {
        return openUrl;
    }

    public MutableLiveData<String> getTitleText() {
        return titleText;
    }

    public boolean isBought() {
        // Gives false while bought has never been set.
        return StringUtils.orDefault(this.bought.getValue(), false);
    }

    private class InfoRequest extends BaseApiRequest<ProductDetails> {
        private final String productId;

        InfoRequest(String productId) {
            super("2", "info", "GetInfo", ProductDetails.class);
            this.productId = productId;
        }

        @Override
        protected void addExtraParams(JSONObject jr) throws JSONException {
            super.addExtraParams(jr);
            // Sends the id captured when the request was built.
            jr.put("pid", productId);
        }

        @Override
        public void onSuccess(ProductDetails body) {
            // Opens a separate Realm for the sync and closes it before fetchProductModel reads
            // through products.
            Realm realm = Products.openRealm();

            int result = new ProductUpdater(realm, body).sync();
            if (result == 1) {
                infoLoaded = true;
            }

            realm.close();

            // Clearing the request here lets a later loadProduct send a new one.
            cancelInfoRequest();

            fetchProductModel();
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onError(VolleyError error) {
            // On failure the request is only dropped; the state and infoLoaded stay unchanged.
            cancelInfoRequest();
        }
    }

    private class BuyRequest extends BaseApiRequest<PurchaseResult> {
        private final String productId;

        BuyRequest(String productId) {
            super("2", "preparebuy", "BuyQueryGetter", PurchaseResult.class);
            this.productId = productId;
        }

        @Override
        public void onError(VolleyError error) {
            cancelBuyRequest();

            // Returns to BUY so that the user can try again.
            setState(PurchaseState.BUY);
        }

        @Override
        protected void addExtraParams(JSONObject jr) throws JSONException {
            super.addExtraParams(jr);

            jr.put("pid", productId);
        }

        @Override
        public void send() {
            super.send();

            // BUY_WAIT is set only after the base send returns.
            setState(PurchaseState.BUY_WAIT);
        }

        @Override
        public void onSuccess(PurchaseResult body) {
            cancelInfoRequest();

            // The state goes back to BUY before the reply is checked, so a rejected reply leaves
            // the screen in BUY.
            setState(PurchaseState.BUY);

            if (!isOk(body)) {
                return;
            }

            if ("ready".equals(body.buy_result)) {
                // open url
                openPurchaseUrl(body.token);
            }
            else if("bought".equals(body.buy_result)) {
                // The store's word that the product is owned: the record says so too.
                Product product = products.findProduct(productId);
                // The change runs inside a transaction on products' own Realm, because Realm
                // objects can only be changed within one.
                if (product != null) products.getRealm().executeTransaction(r -> product.markViewed());
                // DOWNLOAD is set even when the product was not found locally.
                setState(PurchaseState.DOWNLOAD);
            }
        }

        @Override
        public void onStart() {
            cancelBuyRequest();
        }
    }
}
