package ir.sybevio.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.android.widget.AnimatedSvgView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model2.Product;
import app.model2.Source;
import io.realm.Realm;
import ir.sybevio.root.connect.DownloadProductService2;
import ir.sybevio.root.products.Products;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensTheMainScreenWithTheLinkAndTheMainScreenListsTheStore() throws Exception {
        Products products = new Products();
        Realm realm = products.getRealm();
        realm.beginTransaction();
        Source source = realm.createObject(Source.class, Source.nextPrimaryKey(realm));
        source.setName("Stories");
        source.setKind(1);
        Product product = realm.createObject(Product.class, "p1");
        product.setNotes("file:///android_asset/guide.jpg");
        product.getTags().add(source);
        realm.commitTransaction();

        // As Android would, the download service is created and its binder handed to the main screen.
        Intent service = new Intent(RuntimeEnvironment.getApplication(), DownloadProductService2.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(service,
                service.getComponent(), Robolectric.buildService(DownloadProductService2.class).create().get().onBind(service));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/product/p1"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        AnimatedSvgView svg = splash.findViewById(R.id.animated_svg_view);
        svg.setToFinishedFrame();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("p1", started.getStringExtra("bundle.from.web"));
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.main_list);
        // The category added here and the banner category that MyApp's seeder keeps in the store.
        assertEquals(2, list.getAdapter().getItemCount());
        products.close();
    }
}
