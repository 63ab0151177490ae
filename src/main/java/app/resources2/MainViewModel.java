/*
 * Loads and holds the product catalogue for the main screen. The constructor opens the product and
 * settings Realms, exposes Realm-backed LiveData for the main list and the visible sources, and
 * fires the main-list and version requests. Each request is a BaseApiRequest subclass kept in its
 * own field, and its hooks call a matching cancel method that cancels the request and clears the
 * field. Server results go to background services or to AppsSynchronizer, which update the stores,
 * rather than being applied here. A successful main query starts the active-apps request when the
 * session is logged in, and buyInProgress tracks the buy request.
 */
package app.resources2;

import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.volley.VolleyError;

import app.network.ServerConfig;
import app.network.BaseApiRequest;
import app.network.SessionStore;

import io.realm.Realm;
import io.realm.Sort;

import ir.sybevio.root.connection.AppsSynchronizer;
import ir.sybevio.root.connection.CatalogResponse;
import ir.sybevio.root.connection.MainDataAnalyserService;
import ir.sybevio.root.connection.MainResult;
import ir.sybevio.root.connection.MyAppsAnalyserService;
import ir.sybevio.root.connection.MyAppsResult;
import ir.sybevio.root.connection.PurchaseResult;
import ir.sybevio.root.products.Products;

import app.model2.Product;
import app.model2.Source;

import app.util.AppContext;
import app.util.LogHelper;
import app.util.StringUtils;

import realm.model.SettingsStore;

import app.livedata.RealmLiveData;

import session.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class MainViewModel extends ViewModel {
    /**
     * Requests the user's apps; on success the result is passed to MyAppsAnalyserService as the
     * "GetMyAppsResult" extra of an Intent.
     */
    private class ActiveAppsTask extends BaseApiRequest<MyAppsResult> {
        public ActiveAppsTask() {
            super("2", "query_active", "GetMyApps", MyAppsResult.class);
        }

        @Override
        public void onError(VolleyError error) {
            MainViewModel.this.cancelActiveApps();
        }

        @Override
        public void onStart() {
            MainViewModel.this.cancelActiveApps();
            MainViewModel.this.stopConnectivity();
        }

        @Override
        public void onSuccess(MyAppsResult myAppsResult) {
            Intent intent = new Intent();
            intent.putExtra("GetMyAppsResult", myAppsResult);
            MyAppsAnalyserService.enqueueWork(AppContext.getContext(), intent);
            MainViewModel.this.cancelActiveApps();
        }
    }

    /**
     * Asks the server to prepare a purchase; addExtraParams adds the product id under "pid" next
     * to the base parameters.
     */
    private class BuyTask extends BaseApiRequest<PurchaseResult> {
        private final String productId;

        BuyTask(String productId) {
            super("2", "preparebuy", "BuyQueryGetter", PurchaseResult.class);
            this.productId = productId;
        }

        @Override
        protected void addExtraParams(JSONObject params) throws JSONException {
            super.addExtraParams(params);
            params.put("pid", this.productId);
        }

        @Override
        public void onError(VolleyError error) {
            MainViewModel.this.cancelBuy();
        }

        @Override
        public void onStart() {
            MainViewModel.this.cancelBuy();
        }

        /**
         * cancelBuy runs first and lowers buyInProgress. If isOk passes, "ready" opens the payment
         * page with the returned token, "bought" only sets buyCompleted, and any other value does
         * nothing.
         */
        @Override
        public void onSuccess(PurchaseResult result) {
            MainViewModel.this.cancelBuy();
            if (this.isOk(result)) {
                if ("ready".equals(result.buy_result)) {
                    MainViewModel.this.openUrl(result.token, this.productId);
                } else if ("bought".equals(result.buy_result)) {
                    MainViewModel.this.buyCompleted = true;
                }
            }
        }

        /**
         * buyInProgress is raised after super.send returns; cancelBuy lowers it again.
         */
        @Override
        public void send() {
            super.send();
            MainViewModel.this.buyInProgress.setValue(Boolean.TRUE);
        }
    }

    /**
     * Fetches the product list; on success the result goes to MainDataAnalyserService as the
     * "GetMainResult" extra. Then the active-apps request starts, but only for a logged-in
     * session.
     */
    private class MainTask extends BaseApiRequest<MainResult> {
        MainTask() {
            super("4", "listproduct", "GetMain", MainResult.class);
        }

        @Override
        public void onError(VolleyError error) {
            LogHelper.errorFor(this, error.toString());
            MainViewModel.this.cancelMainQuery();
            // The screen keeps what the store holds and tells that the server was not reached.
            MainViewModel.this.connectionError.setValue(Boolean.TRUE);
        }

        @Override
        public void onStart() {
            MainViewModel.this.cancelMainQuery();
            MainViewModel.this.stopConnectivity();
        }

        @Override
        public void onSuccess(MainResult mainResult) {
            Intent intent = new Intent();
            intent.putExtra("GetMainResult", mainResult);
            MainDataAnalyserService.enqueueWork(AppContext.getContext(), intent);
            MainViewModel.this.cancelMainQuery();
            // connectivity is null when the constructor could not open both Realms, so the check
            // keeps getConnectivity from being dereferenced in that case.
            if (MainViewModel.this.connectivity != null && MainViewModel.this.getConnectivity().isLoggedIn()) {
                MainViewModel.this.startActiveApps();
            }
        }
    }

    /**
     * Fetches version data; on success AppsSynchronizer reconciles it with the local Products
     * store.
     */
    private class VersionTask extends BaseApiRequest<CatalogResponse> {
        public VersionTask() {
            super("2", "query_versions", "GetVersion", CatalogResponse.class);
        }

        @Override
        public void onError(VolleyError error) {
            LogHelper.errorFor(this, error.toString());
            MainViewModel.this.cancelVersionCheck();
        }

        @Override
        public void onStart() {
            MainViewModel.this.cancelVersionCheck();
        }

        @Override
        public void onSuccess(CatalogResponse result) {
            new AppsSynchronizer(MainViewModel.this.products, result).synchronize();
            MainViewModel.this.cancelVersionCheck();
        }
    }

    private final MutableLiveData<Boolean> buyInProgress;
    private final MutableLiveData<Boolean> connectionError = new MutableLiveData<>(Boolean.FALSE);
    private boolean buyCompleted;
    private BuyTask buyTask;
    /**
     * Set only when both Realms open in the constructor; otherwise it stays null.
     */
    private SessionStore connectivity;
    private RealmLiveData<Source> productsQuery;
    private Products products;
    private MainTask mainTask;
    private RealmLiveData<Product> mainList;
    private ActiveAppsTask activeAppsTask;
    private VersionTask versionTask;
    private UserSession realmHelper;

    /**
     * If Products cannot be created, the error is printed and every other field except
     * buyInProgress, buyCompleted and connectionError stays null, so getters such as getMainList
     * return null. If either Realm fails to open, only products is set, and no query or request is
     * started.
     */
    public MainViewModel() {
        this.buyInProgress = new MutableLiveData<>(Boolean.FALSE);
        this.buyCompleted = false;
        try {
            this.products = new Products();
        } catch (Products.RealmError e) {
            e.printStackTrace();
            return;
        }

        Realm settingsRealm = SettingsStore.openRealm();
        Realm sharedRealm = Products.openRealm();
        if (settingsRealm != null && sharedRealm != null) {
            this.realmHelper = new UserSession(settingsRealm, sharedRealm);
            this.connectivity = new SessionStore();
            Realm realm = this.products.getRealm();
            this.mainList = new RealmLiveData<>(this.products.items());
            this.queryProducts(realm);
            this.startMainQuery();
            this.startVersionCheck();
        }
    }

    /**
     * Clears the stored session; this does nothing when connectivity was never set.
     */
    private void stopConnectivity() {
        SessionStore connectivity = this.connectivity;
        if (connectivity == null) {
            return;
        }
        connectivity.clearSession();
    }

    /**
     * Builds web base + encoded session hash + "/" + token + "?p=" + productId. For example, token
     * "t1" and productId "42" end in "/t1?p=42". An empty token returns before buyCompleted is set
     * or anything is opened.
     */
    private void openUrl(String token, String productId) {
        if (StringUtils.isEmpty(token)) {
            return;
        }
        String url = ServerConfig.getWebUrl() + Uri.encode(new SessionStore().getSessionHash()) + "/" + token + "?p=" + productId;
        LogHelper.verboseFor(this, "open url for product : " + productId);
        this.buyCompleted = true;
        AppContext.openUrl(AppContext.getContext(), url);
    }

    /**
     * Each start method stores a new task in its field, replacing any task already held there, and
     * then calls trySend on it.
     */
    public void startBuy(String productId) {
        this.buyTask = new BuyTask(productId);
        this.buyTask.trySend();
    }

    public void startActiveApps() {
        this.activeAppsTask = new ActiveAppsTask();
        this.activeAppsTask.trySend();
    }

    public void startVersionCheck() {
        this.versionTask = new VersionTask();
        this.versionTask.trySend();
    }

    public void startMainQuery() {
        this.mainTask = new MainTask();
        this.mainTask.trySend();
    }

    /**
     * buyInProgress is lowered even when no task is held. An exception from cancel is printed and
     * swallowed, so the field is still cleared; the other cancel methods follow the same pattern.
     */
    public void cancelBuy() {
        this.buyInProgress.setValue(Boolean.FALSE);
        if (this.buyTask != null) {
            try {
                this.buyTask.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.buyTask = null;
        }
    }

    private void cancelVersionCheck() {
        if (this.versionTask != null) {
            try {
                this.versionTask.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.versionTask = null;
        }
    }

    public void cancelMainQuery() {
        if (this.mainTask != null) {
            try {
                this.mainTask.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.mainTask = null;
        }
    }

    private void cancelActiveApps() {
        if (this.activeAppsTask != null) {
            try {
                this.activeAppsTask.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.activeAppsTask = null;
        }
    }

    /**
     * Visible sources are those whose "books" list is not empty and whose "hidden" flag is false,
     * ordered by ascending pageSize.
     */
    private void queryProducts(Realm realm) {
        this.productsQuery = new RealmLiveData<>(realm.where(Source.class).isNotEmpty("books").equalTo("hidden", Boolean.FALSE).sort("pageSize", Sort.ASCENDING).findAll());
    }

    /**
     * Cancels all four requests, then closes the product store and the session helper. products is
     * set to null, so getRealm returns null from then on.
     */
    @Override  // androidx.lifecycle.ViewModel
    protected void onCleared() {
        super.onCleared();
        this.cancelMainQuery();
        this.cancelActiveApps();
        this.cancelVersionCheck();
        this.cancelBuy();
        if (this.products != null) {
            this.products.close();
            this.products = null;
        }
        if (this.realmHelper != null) {
            this.realmHelper.close();
        }
    }

    public RealmLiveData<Source> getProductsQuery() {
        return this.productsQuery;
    }

    public UserSession getRealmHelper() {
        return this.realmHelper;
    }

    public RealmLiveData<Product> getMainList() {
        return this.mainList;
    }

    public Products getProducts() {
        return this.products;
    }

    /**
     * Returns null when Products failed to build or the ViewModel has been cleared.
     */
    public Realm getRealm() {
        Products products = this.products;
        return products != null ? products.getRealm() : null;
    }

    public SessionStore getConnectivity() {
        return this.connectivity;
    }

    public LiveData<Boolean> getConnectionError() {
        return this.connectionError;
    }

    public MutableLiveData<Boolean> getBuyInProgress() {
        return this.buyInProgress;
    }
}
