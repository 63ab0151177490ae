/*
 * Runs the app's catalogue sync, downloads and product page against a local StoreServer that
 * serves a copy of stubs/server. Before each test, a server starts on a free port,
 * ServerConfig.apiBaseUrl is pointed at it, and one DownloadProductService2 is created and bound
 * for the whole test; after it, the server is stopped. syncCatalogue sends listproduct through
 * CatalogRequest and passes the reply to MainDataAnalyserService, and the tests read the result
 * back from Realm. The private waitFor drives everything else: it hands started service commands
 * to the held service, moves the main looper's clock, and lets HostDownloads fetch enqueued
 * downloads. So each test syncs first and then downloads or works the page.
 */
package ir.sybevio.root.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model2.Product;
import app.download.DownloadStatus;
import app.model2.Source;
import app.network.ApiModel;
import app.network.BaseApiRequest;
import app.network.ServerConfig;
import app.resources2.UserViewModel;
import app.util.AppContext;
import app.util.IntegerHolder;

import com.android.volley.VolleyError;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import io.realm.Realm;

import ir.sybevio.root.HostDownloads;
import ir.sybevio.root.MainActivity;
import ir.sybevio.root.ProductInfo;
import ir.sybevio.root.R;
import ir.sybevio.root.cardview.ViewCard;
import ir.sybevio.root.cardview.ViewCardTest;
import ir.sybevio.root.connect.DownloadProductService2;
import ir.sybevio.root.products.Products;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import server.StoreServer;

/**
 * The catalogue sync against the store server stand-in, started on a free loopback port over a
 * copy of its folder: listproduct through the app's request classes, the reply enqueued for
 * MainDataAnalyserService as MainViewModel enqueues it, and the store read back; then a free
 * product's and an app's downloads through DownloadProductService2, with HostDownloads as the
 * DownloadManager;
 * and the product page's trial and free buy, as the page, the main screen and the card player join.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJobIntentService.class, HostDownloads.class})
public class CatalogSyncTest {
    // A new temporary folder for each test, deleted afterwards, so edits to catalogue.json do not
    // carry over into another test's copy.
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File folder;
    private StoreServer server;
    private DownloadProductService2 service;

    // A request that stores its outcome in fields instead of acting on it. send polls these
    // fields, and either one being set ends the wait.
    private static class CatalogRequest<T extends ApiModel> extends BaseApiRequest<T> {
        T result;
        VolleyError error;

        CatalogRequest(String platform, String endpoint, String tag, Class<T> type) {
            super(platform, endpoint, tag, type);
        }

        /**
         * Nothing is needed when the request starts; only the outcome is used.
         */
        @Override
        public void onStart() {
        }

        @Override
        public void onError(VolleyError volleyError) {
            error = volleyError;
        }

        @Override
        public void onSuccess(T reply) {
            result = reply;
        }
    }

    @Before
    public void startServer() throws IOException {
        folder = temp.newFolder("server");
        Path source = new File("stubs/server").toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            // Files.walk visits each directory before its entries, so folders are created before
            // the files inside them. Java sources are skipped and everything else is copied.
            for (Path path : (Iterable<Path>) paths::iterator) {
                if (path.toString().endsWith(".java")) continue;
                // The relative path is resolved as a string under the temp folder. The source root
                // maps to the temp folder itself, which createDirectories accepts even though it
                // already exists.
                Path target = folder.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target);
            }
        }
        // Port 0 asks for a free port, and getPort reports the one chosen for the base URL.
        server = new StoreServer(0, folder);
        server.start();
        ServerConfig.apiBaseUrl = "http://127.0.0.1:" + server.getPort() + "/api/";
        // One download service, bound and started as Android keeps one; held, as a bound service
        // is, since its poll thread keeps only a weak reference.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadProductService2.class);
        // create runs onCreate only. Started commands reach this instance solely through the
        // onStartCommand calls in waitFor.
        service = Robolectric.buildService(DownloadProductService2.class, intent).create().get();
        // Binds to this component are answered with this instance's binder, so app code binds to
        // the same service the tests inspect through findDownload.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
    }

    @After
    public void stopServer() {
        // Runs after every test, including failed ones.
        server.stop();
    }

    /**
     * Sends listproduct and, on a reply, runs the catalogue job on it; returns the request's error.
     */
    private VolleyError syncCatalogue() throws InterruptedException {
        // listproduct goes out with platform "4" and tag "GetMain", and its reply is parsed into
        // MainResult.
        CatalogRequest<MainResult> request = send(new CatalogRequest<>("4", "listproduct", "GetMain", MainResult.class));
        // Only a successful reply is handed to the job, so a failed request leaves the store
        // untouched, as unreachableServerLeavesTheStoreAsItWas expects.
        if (request.result != null) {
            Intent intent = new Intent();
            intent.putExtra(MainDataAnalyserService.DATA_TAG, request.result);
            // The job runs under the ShadowJobIntentService from the class config. Callers read
            // Realm right after this method returns, so the catalogue has to be stored by then.
            MainDataAnalyserService.enqueueWork(RuntimeEnvironment.getApplication(), intent);
        }
        return request.error;
    }

    // trySend must accept the request. The loop polls up to 500 times, sleeping 20 ms each time,
    // which is about ten seconds. It idles the main looper each time because Volley delivers
    // responses there. On timeout, both fields stay null and the request is returned anyway.
    private static <T extends ApiModel> CatalogRequest<T> send(CatalogRequest<T> request) throws InterruptedException {
        assertTrue(request.trySend());
        for (int i = 0; i < 500 && request.result == null && request.error == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return request;
    }

    // Counts only the four catalogue titles that are not archived, so other products in the store
    // leave the asserted counts unchanged.
    private static List<Product> visibleProducts(Realm realm) {
        String[] catalogue = {"english_starter", "english_grammar", "german_words", "english_dictionary"};
        return realm.where(Product.class).equalTo("archived", false).in("title", catalogue).findAll();
    }

    @Test
    public void syncFillsTheStoreWithTheServersCategoriesAndProducts() throws Exception {
        // null means the request got a reply rather than an error.
        assertNull(syncCatalogue());

        try (Realm realm = Products.openRealm()) {
            assertEquals("English", realm.where(Source.class).equalTo("id", 1).findFirst().getName());
            assertEquals("German", realm.where(Source.class).equalTo("id", 2).findFirst().getName());
            assertEquals("Dictionaries", realm.where(Source.class).equalTo("id", 3).findFirst().getName());
            assertEquals(4, visibleProducts(realm).size());

            Product grammar = Products.findProduct("english_grammar", realm);
            assertEquals("English Grammar", grammar.getSlug());
            assertEquals(120000, grammar.getVersion());
            assertEquals(3, grammar.getLimit());
            assertTrue(grammar.hasDemo());
            assertTrue(grammar.getNotes().endsWith("/files/english_grammar/images/cover.jpg"));
            assertEquals(1, grammar.getTags().get(0).getId());
            // nothing is owned until the user pays
            assertEquals(0, grammar.getViews());

            Product words = Products.findProduct("german_words", realm);
            assertTrue(words.isOnSale());
            assertNotNull(words.getExpiresAt());
            // a special discount also lists the product under the special offers source (kind 2)
            assertEquals(2, words.getTags().size());
        }
    }

    @Test
    public void productDroppedFromTheCatalogueIsHiddenByTheNextSync() throws Exception {
        assertNull(syncCatalogue());

        // The server's copy of catalogue.json is edited in place, and the next sync sees the
        // change without a server restart.
        File data = new File(folder, "catalogue.json");
        JsonAdapter<Map<String, Object>> adapter = new Moshi.Builder().build()
                .adapter(Types.newParameterizedType(Map.class, String.class, Object.class));
        // The file is parsed into generic maps and lists, so products can be dropped by their pid
        // without a model class.
        Map<String, Object> catalogue = adapter.fromJson(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        ((List<?>) catalogue.get("products")).removeIf(p -> "english_dictionary".equals(((Map<?, ?>) p).get("pid")));
        Files.write(data.toPath(), adapter.toJson(catalogue).getBytes(StandardCharsets.UTF_8));

        assertNull(syncCatalogue());

        try (Realm realm = Products.openRealm()) {
            // A product missing from the reply stays in the store but is archived, which drops the
            // visible count from 4 to 3.
            assertTrue(Products.findProduct("english_dictionary", realm).isArchived());
            assertFalse(Products.findProduct("english_starter", realm).isArchived());
            assertEquals(3, visibleProducts(realm).size());
        }
    }

    @Test
    public void unreachableServerLeavesTheStoreAsItWas() throws Exception {
        assertNull(syncCatalogue());
        // With the server stopped, the second request ends in a VolleyError, and nothing is
        // enqueued.
        server.stop();

        assertNotNull(syncCatalogue());

        try (Realm realm = Products.openRealm()) {
            // All four products still show, with the data from the first sync.
            assertEquals(4, visibleProducts(realm).size());
            assertEquals("English Starter", Products.findProduct("english_starter", realm).getSlug());
        }
    }

    /**
     * Plays the host until the condition holds: the download service gets each started command,
     * DownloadManager fetches what is enqueued, and the clock moves as frames pass.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // HostDownloads is the shadow registered for DownloadManager in the class config;
        // extracting it gives access to fetchEnqueued.
        HostDownloads downloads = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
        // At most 1000 rounds of roughly 20 ms each. After that, the final assertion fails if the
        // condition still does not hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Intent next;
            // Robolectric records startService calls without running the service. Each recorded
            // intent is taken off the queue, and only those for DownloadProductService2 are passed
            // to the held instance.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (DownloadProductService2.class.getName().equals(next.getComponent().getClassName())) {
                    // The round number plus one serves as the start id, so it is never 0.
                    service.onStartCommand(next, 0, i + 1);
                }
            }
            Thread.sleep(20);
            // idleFor moves the main looper's clock forward 20 ms as well as running due tasks, so
            // delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Lets HostDownloads act on whatever has been enqueued so far, before the condition is
            // checked again.
            downloads.fetchEnqueued();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the download service on a free product and plays the host until it is available. */
    private void download(String pid, String title) throws InterruptedException {
        HostDownloads.numberFromOne();
        // action 1 with pid and title is the start request. It is only recorded here and reaches
        // the service inside waitFor.
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), DownloadProductService2.class)
                .putExtra("action", 1).putExtra("pid", pid).putExtra("title", title));
        try (Realm realm = Products.openRealm()) {
            // The product is a managed Realm object, so isAvailable sees the download's writes
            // once the Realm refreshes on the main looper.
            Product product = Products.findProduct(pid, realm);
            waitFor(product::isAvailable);
        }
    }

    private static boolean buttonSays(Activity page, int button, int text) {
        TextView view = page.findViewById(button);
        // Requires both visibility and exact text, so a hidden button with old text does not
        // count.
        return view.getVisibility() == View.VISIBLE && page.getString(text).contentEquals(view.getText());
    }

    @Test
    public void freeProductDownloadsIntoItsBundleFolder() throws Exception {
        assertNull(syncCatalogue());
        download("english_starter", "English Starter");
        File bundle = AppContext.getStorageFile("bundles/english_starter/data.xml");
        // The bundle lands under storage, not internal files, at bundles/<pid>/data.xml.
        assertTrue(new String(Files.readAllBytes(bundle.toPath()), StandardCharsets.UTF_8).contains("<card id=\"hello\""));
    }

    @Test
    public void aSecondTapOnDownloadLeavesTheRunningDownloadToFinish() throws Exception {
        assertNull(syncCatalogue());
        HostDownloads.numberFromOne();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DownloadProductService2.class)
                .putExtra("action", 1).putExtra("pid", "english_starter").putExtra("title", "English Starter");
        RuntimeEnvironment.getApplication().startService(start);
        // The second start is sent only once the first download is DOWNLOADING, so it meets the
        // running download. findDownload is null-checked because the service has no record until
        // it gets the first command.
        waitFor(() -> service.findDownload("english_starter") != null
                && service.findDownload("english_starter").status == DownloadStatus.DOWNLOADING);
        RuntimeEnvironment.getApplication().startService(start);
        try (Realm realm = Products.openRealm()) {
            // The method reference is bound to the product fetched here, and the wait passes once
            // the first download completes.
            waitFor(Products.findProduct("english_starter", realm)::isAvailable);
        }
    }

    @Test
    public void trialDemoOpensInTheCardPlayerAndIsUninstalled() throws Exception {
        assertNull(syncCatalogue());
        HostDownloads.numberFromOne();
        // MainActivity opened with a bundle extra starts the product page. Robolectric does not
        // launch started activities, so that intent is taken and ProductInfo is built from it by
        // hand.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("bundle", "english_grammar")).setup().get();
        Intent pageIntent = shadowOf(main).getNextStartedActivity();
        ProductInfo page = Robolectric.buildActivity(ProductInfo.class, pageIntent).setup().get();
        waitFor(() -> buttonSays(page, R.id.trial_button, R.string.products_info_trial));

        page.findViewById(R.id.trial_button).performClick();
        // After the trial click, the same button offers to open the demo, and the uninstall button
        // offers to remove the trial.
        waitFor(() -> buttonSays(page, R.id.trial_button, R.string.products_info_action_open_demo));
        assertTrue(buttonSays(page, R.id.uninstall, R.string.products_info_trial_uninstall));
        page.findViewById(R.id.trial_button).performClick();
        // The page's result is handed back to MainActivity by hand, which then starts the card
        // player on the bundle named by the pid plus ".demo".
        shadowOf(main).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Intent cardIntent = shadowOf(main).getNextStartedActivity();
        assertEquals("english_grammar.demo", cardIntent.getStringExtra("bundle"));
        ActivityController<ViewCard> card = Robolectric.buildActivity(ViewCard.class, cardIntent).setup();
        waitFor(() -> ViewCardTest.showsText(card.get().findViewById(R.id.view_card_container), "This is a sample of English Grammar."));
        card.pause().stop().destroy();

        // The uninstall dialog's yes.
        ProductInfo demoPage = Robolectric.buildActivity(ProductInfo.class, pageIntent).setup().get();
        // Called directly, the page finishes with result code 1003, and the demo's data.xml is
        // removed.
        demoPage.onUninstall("english_grammar");
        waitFor(demoPage::isFinishing);
        assertEquals(1003, shadowOf(demoPage).getResultCode());
        assertNull(AppContext.findInternalFile("bundles/english_grammar.demo/data.xml"));
        // A new page over the same intent offers the trial and buy again, because the demo is
        // gone.
        ProductInfo reopened = Robolectric.buildActivity(ProductInfo.class, pageIntent).setup().get();
        waitFor(() -> buttonSays(reopened, R.id.trial_button, R.string.products_info_trial));
        assertTrue(buttonSays(reopened, R.id.action_button, R.string.products_info_action_buy));
    }

    @Test
    public void freeBuyThenDownloadTurnsThePageToOpenWithoutReopening() throws Exception {
        assertNull(syncCatalogue());
        HostDownloads.numberFromOne();
        // The login below uses the value set in this property. Clearing it in finally keeps it out
        // of later tests in the same JVM.
        System.setProperty("store.password", "246810");
        try {
            UserViewModel user = new UserViewModel();
            // Each step waits for the state the previous call leads to: REGISTER first,
            // REGISTERED_WAIT_FOR_CODE after register, and LOGGED after login.
            waitFor(() -> user.getState() == UserViewModel.AuthState.REGISTER);
            user.register("reader@example.com", null);
            waitFor(() -> user.getState() == UserViewModel.AuthState.REGISTERED_WAIT_FOR_CODE);
            user.login("reader@example.com", "246810");
            waitFor(() -> user.getState() == UserViewModel.AuthState.LOGGED);
        } finally {
            System.clearProperty("store.password");
        }
        ProductInfo page = Robolectric.buildActivity(ProductInfo.class, new Intent().putExtra("bundle", "english_starter")).setup().get();
        waitFor(() -> buttonSays(page, R.id.action_button, R.string.products_info_action_buy));

        // Buying a free product turns the button to Download with no payment step.
        page.findViewById(R.id.action_button).performClick();
        waitFor(() -> buttonSays(page, R.id.action_button, R.string.products_info_action_download));
        // The user panel's bought strip lists what the record says is owned.
        try (Realm realm = Products.openRealm()) {
            assertTrue(Products.findProduct("english_starter", realm).isOwned());
        }
        // A running download keeps Cancel through the record's changes, and a cancel goes back to
        // Download.
        page.findViewById(R.id.action_button).performClick();
        // Cancel is clicked only once the service shows the download running and the cancel view
        // is visible.
        waitFor(() -> service.findDownload("english_starter") != null && service.findDownload("english_starter").status == DownloadStatus.DOWNLOADING
                && page.findViewById(R.id.cancel_download).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.cancel_download).performClick();
        waitFor(() -> buttonSays(page, R.id.action_button, R.string.products_info_action_download));
        // The second download runs to completion, and the button then offers Open.
        page.findViewById(R.id.action_button).performClick();
        waitFor(() -> buttonSays(page, R.id.action_button, R.string.products_info_action_open));
    }

    @Test
    public void appDownloadsThroughItsDirectLinkIntoTheDownloadsFolder() throws Exception {
        assertNull(syncCatalogue());
        // query_versions with platform "2" returns the app versions as a CatalogResponse, which
        // AppsSynchronizer writes into the store.
        CatalogRequest<CatalogResponse> versions = send(new CatalogRequest<>("2", "query_versions", "GetVersion", CatalogResponse.class));
        Products products = new Products();
        new AppsSynchronizer(products, versions.result).synchronize();
        // the seeded store app joins the Apps category (kind 1) beside the new one
        assertEquals(1, products.findProduct("dolphin").getTags().get(0).getKind());
        assertEquals(1, products.findProduct("leitner").getRank());

        HostDownloads.numberFromOne();
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), DownloadProductService2.class)
                .putExtra("action", 1).putExtra("pid", "leitner").putExtra("title", "Leitner Box").putExtra("app", true));
        // isTerminal ends the wait on success or failure, and the next assertion tells which one
        // it was.
        waitFor(() -> service.findDownload("leitner") != null && service.findDownload("leitner").status.isTerminal());

        assertEquals(DownloadStatus.COMPLETED, service.findDownload("leitner").status);
        // App downloads go to the app's external Downloads folder as <pid>.apk, not into a bundle
        // folder.
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "leitner.apk");
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).contains("leitner app"));
        // its page offers Open from then on
        products.refresh();
        assertTrue(products.isDownloaded(products.findProduct("leitner"), new IntegerHolder(null)));
        products.close();
    }

    @Test
    public void packProductOpensInThePlayerWithItsCardAndImage() throws Exception {
        assertNull(syncCatalogue());
        download("english_pictures", "English Pictures");

        ActivityController<ViewCard> player = Robolectric.buildActivity(ViewCard.class,
                new Intent().putExtra("bundle", "english_pictures")).setup();
        // The container is looked up once, and the wait checks its text and image views on every
        // round.
        View card = player.get().findViewById(R.id.view_card_container);
        // Picasso hands its results over in batches, on the clock.
        waitFor(() -> ViewCardTest.find(card, TextView.class, v -> v.isShown() && v.getText().toString().contains("The sun is hot.")) != null
                && ViewCardTest.find(card, ImageView.class, v -> v.isShown() && v.getDrawable() != null) != null);
        player.pause().stop().destroy();
    }
}
