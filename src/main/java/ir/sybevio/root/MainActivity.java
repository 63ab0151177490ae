/*
 * onCreate sets up the toolbar, the drawer and the catalogue list backed by MainViewModel, and
 * opens the product page an incoming intent names. onStart binds the download service and onStop
 * unbinds it; while bound, the service's job map is republished through downloadState for the
 * product rows. A product tap opens ProductInfo for a result, and its reply opens the product,
 * drops its download job or refreshes the drawer. Drawer items start other screens, links or
 * dialogs, whose callbacks return through onTelegram, onChat and onInstall.
 */
package ir.sybevio.root;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import app.dialogs.ContactDialog;
import app.dialogs.DictionaryNotInstalledDialog;
import app.dialogs.NavigationMenuHelper;
import app.download.DownloadItemMap;
import app.download.DownloadRepository;
import app.model2.Language;
import app.model2.Product;
import app.network.SessionStore;
import app.products.MainAdapter;
import app.products.ProductsListView;
import app.resources2.MainViewModel;
import app.ui.builder.DictionaryLookup;
import app.util.AppContext;
import app.util.StringUtils;

import ir.sybevio.inside.sharedlibs.connect.ActivationActivity;
import ir.sybevio.root.cardview.PreferencesActivity;
import ir.sybevio.root.cardview.ViewCard;
import ir.sybevio.root.connect.DownloadProductService2;

import livedata.events.LatestValue;

/**
 * The main screen: the catalogue (one row per category, each with its products), the drawer, and
 * the download service's progress for the product rows.
 */
public class MainActivity extends AppCompatActivity
        implements ProductsListView.ProductListListener, NavigationView.OnNavigationItemSelectedListener,
        ContactDialog.ContactListener, DictionaryNotInstalledDialog.DictionaryNotInstalledListener {
    /** Request code of the product page, which answers 1001 (open) or 1003 (uninstalled). */
    public static final int REQUEST_PRODUCT = 1000;

    private MainViewModel viewModel;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    /**
     * One connection object lasts as long as the activity; it is bound on every start and unbound
     * on every stop, and rows reach it through getServiceConnection.
     */
    private final DownloadServiceConnection serviceConnection = new DownloadServiceConnection();
    /**
     * Starts with an empty map, so observers have a value before the service binds; unbinding does
     * not reset it, so the last map stays.
     */
    private final MutableLiveData<DownloadItemMap> downloadState = new MutableLiveData<>(new DownloadItemMap());
    /** The dictionary last opened from the drawer, which the not-installed dialog installs. */
    private Language dictionaryLanguage;

    /**
     * Binds the download service and passes each progress change on as the whole job map.
     */
    public class DownloadServiceConnection implements ServiceConnection {
        /**
         * Null while unbound, so callers of getService must check it, as onActivityResult does.
         */
        private DownloadRepository service;
        private LatestValue<DownloadItemMap> downloads;
        /**
         * Records whether bindService succeeded, so unbind calls unbindService only for a real
         * binding.
         */
        private boolean bound;

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((DownloadProductService2.LocalBinder) binder).getService();
            downloads = service.observeDownloads();
            // The emitted value is not used: each change pushes the whole current map, so rows
            // always get a full DownloadItemMap. The activity is the observer's owner.
            downloads.observe(MainActivity.this, version -> downloadState.setValue(downloads.getCurrentValue()));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Guards the case where no connection was ever made, since unbind calls this with a
            // null name.
            if (downloads != null) {
                downloads.removeObservers(MainActivity.this);
            }
            downloads = null;
            service = null;
        }

        void bind() {
            // BIND_AUTO_CREATE creates the service if it isn't running; a false result leaves
            // bound false.
            bound = bindService(new Intent(MainActivity.this, DownloadProductService2.class),
                    this, Context.BIND_AUTO_CREATE);
        }

        void unbind() {
            if (bound) {
                unbindService(this);
                bound = false;
            }
            // Android does not call onServiceDisconnected on a normal unbind, so it is called here
            // to drop the observers and the service reference.
            onServiceDisconnected(null);
        }

        public DownloadRepository getService() {
            return service;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        populateDrawer();

        viewModel = new ViewModelProvider(this).get(MainViewModel.class);

        RecyclerView list = findViewById(R.id.main_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new MainAdapter(this, viewModel));
        // A list still at its top stays there when rows (the first sync's categories) come above it.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // No scroll up being possible means the list is at its top; scrolling to 0 then
                // shows the inserted rows instead of leaving them above the visible area.
                if (positionStart == 0 && !list.canScrollVertically(-1)) list.scrollToPosition(0);
            }
        });
        viewModel.getConnectionError().observe(this, failed -> {
            // Only a true value shows the bar, which stays until dismissed or replaced; false
            // shows nothing.
            if (failed) Snackbar.make(list, R.string.connection_error, Snackbar.LENGTH_INDEFINITE).show();
        });

        // Only on a fresh start; after a recreation such as a rotation, the same intent would
        // otherwise open the product page a second time.
        if (savedInstanceState == null) {
            handleExtras(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the newest intent instead of the one that started the
        // activity.
        setIntent(intent);
        handleExtras(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        serviceConnection.bind();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user panel may have signed the user in or out.
        populateDrawer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        serviceConnection.unbind();
    }

    /**
     * "bundle" (a download notification) and "bundle.from.web" (a link's last path segment) both
     * name a product, whose page is opened.
     */
    private void handleExtras(Intent intent) {
        String pid = intent.getStringExtra("bundle");
        // "bundle" takes precedence; the web extra is read only when the first is empty by
        // StringUtils.isEmpty.
        if (StringUtils.isEmpty(pid)) {
            pid = intent.getStringExtra("bundle.from.web");
        }
        if (StringUtils.isNotEmpty(pid)) {
            openProductInfo(pid);
        }
    }

    private void populateDrawer() {
        // The menu is set up for the logged-out state when the session store reports no login,
        // then filled from a fresh SessionStore.
        NavigationMenuHelper.setupDrawerMenu(navigationView, this, !new SessionStore().isLoggedIn());
        NavigationMenuHelper.populateDrawer(navigationView, this, new SessionStore());
    }

    private void openProductInfo(String pid) {
        Intent intent = new Intent(this, ProductInfo.class);
        intent.putExtra("bundle", pid);
        // Started for a result, so ProductInfo's reply (1001 or 1003) arrives in onActivityResult.
        startActivityForResult(intent, REQUEST_PRODUCT);
    }

    public DownloadServiceConnection getServiceConnection() {
        return serviceConnection;
    }

    public LiveData<DownloadItemMap> getDownloadState() {
        return downloadState;
    }

    @Override
    public void onItemClick(Product item) {
        // The product's title is what is passed as the pid; a long click does the same as a click.
        openProductInfo(item.getTitle());
    }

    @Override
    public void onItemLongClick(Product item) {
        openProductInfo(item.getTitle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without data, both the 1001 and the 1003 branch are skipped; 6002 needs no data.
        if (resultCode == 1001 && data != null) {
            openProduct(data.getStringExtra("result_pid"));
        } else if (resultCode == 1003 && data != null) {
            // The product's files are gone; its download job goes too.
            DownloadRepository service = serviceConnection.getService();
            // The service is null while unbound or before the connection completes, and the job is
            // then left in place.
            if (service != null) {
                service.removeDownload(data.getStringExtra("bundle"));
            }
        } else if (resultCode == 6002) {
            populateDrawer();
        }
    }

    /**
     * An app product (type 1, kept as its rank) is opened by its package name, which its record
     * keeps as the image url; any other product opens in the card player.
     */
    private void openProduct(String pid) {
        // getProducts may be null before the products load; product then stays null, and a
        // non-empty pid still goes to the card player.
        Product product = viewModel.getProducts() != null
                ? viewModel.getProducts().findProduct(pid) : null;
        if (product != null && product.getRank() == 1) {
            AppContext.openApp(this, product.getImageUrl());
        } else if (StringUtils.isNotEmpty(pid)) {
            // Any other product is a content bundle, which the card player runs; an installed demo
            // (status 2) from its own folder.
            Intent intent = new Intent(this, ViewCard.class);
            // For pid "abc", a product with views 2 opens "abc.demo"; an unknown product or any
            // other value opens "abc".
            intent.putExtra("bundle", product != null && product.getViews() == 2 ? pid + ".demo" : pid);
            startActivity(intent);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.drawer_menu_instagram) {
            AppContext.openLink(getString(R.string.instagram_url));
        } else if (id == R.id.drawer_menu_dictionary_en) {
            // The assignment records the language so onInstall knows which dictionary to install
            // if the not-installed dialog appears.
            DictionaryLookup.launchDictionary(this, dictionaryLanguage = Language.ENGLISH);
        } else if (id == R.id.drawer_menu_dictionary_de) {
            DictionaryLookup.launchDictionary(this, dictionaryLanguage = Language.GERMAN);
        } else if (id == R.id.drawer_menu_leitner) {
            AppContext.openApp(this, "ir.sybevio.leitner");
        } else if (id == R.id.drawer_menu_settings) {
            startActivity(new Intent(this, PreferencesActivity.class));
        } else if (id == R.id.drawer_menu_support) {
            new ContactDialog(this).setListener(this).show();
        } else if (id == R.id.drawer_menu_activation) {
            startActivity(new Intent(this, ActivationActivity.class));
        } else if (id == R.id.main_drawer_user || id == R.id.main_drawer_login) {
            // the panel answers 6002 on logout, which refreshes the drawer
            startActivityForResult(new Intent(this, UserPanelActivity.class), 6002);
        }
        // Every item, an unmatched id included, closes the drawer and is reported as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onTelegram() {
        AppContext.openLink(getString(R.string.telegram_url));
    }

    @Override
    public void onChat() {
        startActivity(new Intent(this, ChatActivity.class));
    }

    @Override
    public void onInstall() {
        // Uses the language of the last dictionary item chosen in the drawer; its code picks the
        // package whose market page opens.
        AppContext.openMarket(this, DictionaryLookup.packageNames.get(dictionaryLanguage.getCode()));
    }
}
