package ir.sybevio.root.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.model2.Product;
import app.model2.Source;
import app.network.BaseApiRequest;
import app.network.ServerConfig;
import app.util.AppContext;

import com.android.volley.VolleyError;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import io.realm.Realm;

import ir.sybevio.root.HostDownloads;
import ir.sybevio.root.R;
import ir.sybevio.root.cardview.ViewCard;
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
 * product's download through DownloadProductService2, with HostDownloads as the DownloadManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJobIntentService.class, HostDownloads.class})
public class CatalogSyncTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File folder;
    private StoreServer server;

    private static class CatalogRequest extends BaseApiRequest<MainResult> {
        MainResult result;
        VolleyError error;

        CatalogRequest() {
            super("4", "listproduct", "GetMain", MainResult.class);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onError(VolleyError volleyError) {
            error = volleyError;
        }

        @Override
        public void onSuccess(MainResult mainResult) {
            result = mainResult;
        }
    }

    @Before
    public void startServer() throws IOException {
        folder = temp.newFolder("server");
        Path source = new File("stubs/server").toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                if (path.toString().endsWith(".java")) continue;
                Path target = folder.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target);
            }
        }
        server = new StoreServer(0, folder);
        server.start();
        ServerConfig.apiBaseUrl = "http://127.0.0.1:" + server.getPort() + "/api/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Sends listproduct and, on a reply, runs the catalogue job on it; returns the request's error.
     */
    private VolleyError syncCatalogue() throws InterruptedException {
        CatalogRequest request = new CatalogRequest();
        assertTrue(request.trySend());
        for (int i = 0; i < 500 && request.result == null && request.error == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (request.result != null) {
            Intent intent = new Intent();
            intent.putExtra(MainDataAnalyserService.DATA_TAG, request.result);
            MainDataAnalyserService.enqueueWork(RuntimeEnvironment.getApplication(), intent);
        }
        return request.error;
    }

    private static List<Product> visibleProducts(Realm realm) {
        String[] catalogue = {"english_starter", "english_grammar", "german_words", "english_dictionary"};
        return realm.where(Product.class).equalTo("archived", false).in("title", catalogue).findAll();
    }

    @Test
    public void syncFillsTheStoreWithTheServersCategoriesAndProducts() throws Exception {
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

        File data = new File(folder, "catalogue.json");
        JsonAdapter<Map<String, Object>> adapter = new Moshi.Builder().build()
                .adapter(Types.newParameterizedType(Map.class, String.class, Object.class));
        Map<String, Object> catalogue = adapter.fromJson(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        ((List<?>) catalogue.get("products")).removeIf(p -> "english_dictionary".equals(((Map<?, ?>) p).get("pid")));
        Files.write(data.toPath(), adapter.toJson(catalogue).getBytes(StandardCharsets.UTF_8));

        assertNull(syncCatalogue());

        try (Realm realm = Products.openRealm()) {
            assertTrue(Products.findProduct("english_dictionary", realm).isArchived());
            assertFalse(Products.findProduct("english_starter", realm).isArchived());
            assertEquals(3, visibleProducts(realm).size());
        }
    }

    @Test
    public void unreachableServerLeavesTheStoreAsItWas() throws Exception {
        assertNull(syncCatalogue());
        server.stop();

        assertNotNull(syncCatalogue());

        try (Realm realm = Products.openRealm()) {
            assertEquals(4, visibleProducts(realm).size());
            assertEquals("English Starter", Products.findProduct("english_starter", realm).getSlug());
        }
    }

    /** Downloads a free product through DownloadProductService2 until the store marks it available. */
    private static void download(String pid, String title) throws InterruptedException {
        HostDownloads.numberFromOne();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadProductService2.class)
                .putExtra("action", 1).putExtra("pid", pid).putExtra("title", title);
        // Held, as a bound service is: the service's poll thread keeps only a weak reference.
        DownloadProductService2 service = Robolectric.buildService(DownloadProductService2.class, intent)
                .create().startCommand(0, 1).get();

        HostDownloads downloads = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
        try (Realm realm = Products.openRealm()) {
            Product product = Products.findProduct(pid, realm);
            for (int i = 0; i < 1000 && !product.isAvailable(); i++) {
                Thread.sleep(20);
                // The service's poll thread is scheduled by the clock, which moves as frames pass.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                downloads.fetchEnqueued();
            }
            assertTrue(product.isAvailable());
        }
        java.lang.ref.Reference.reachabilityFence(service);
    }

    @Test
    public void freeProductDownloadsIntoItsBundleFolder() throws Exception {
        assertNull(syncCatalogue());
        download("english_starter", "English Starter");
        File bundle = AppContext.getInternalFile("bundles/english_starter/data.xml");
        assertTrue(new String(Files.readAllBytes(bundle.toPath()), StandardCharsets.UTF_8).contains("<card id=\"hello\""));
    }

    /** A shown image view with a picture, or a shown text view with the text. */
    private static boolean shows(View view, String text) {
        if (!view.isShown()) return false;
        if (text == null ? view instanceof ImageView && ((ImageView) view).getDrawable() != null
                : view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void packProductOpensInThePlayerWithItsCardAndImage() throws Exception {
        assertNull(syncCatalogue());
        download("english_pictures", "English Pictures");

        ActivityController<ViewCard> player = Robolectric.buildActivity(ViewCard.class,
                new Intent().putExtra("bundle", "english_pictures")).setup();
        View card = player.get().findViewById(R.id.view_card_container);
        for (int i = 0; i < 500 && !(shows(card, "The sun is hot.") && shows(card, null)); i++) {
            Thread.sleep(20);
            // Picasso hands its results over in batches, on the clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(shows(card, "The sun is hot."));
        assertTrue(shows(card, null));
        player.pause().stop().destroy();
    }
}
