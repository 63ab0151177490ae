package ir.sybevio.root.cardview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.AppContext;
import ir.sybevio.root.R;

/**
 * The card player opened on a bundle in the app's bundle folder shows the bundle's first card.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewCardTest {

    public static boolean showsText(View view, String text) {
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void showsTheFirstCardOfTheBundle() throws Exception {
        File target = AppContext.getInternalFile("bundles/quiz1/data.xml");
        target.getParentFile().mkdirs();
        try (InputStream in = ViewCardTest.class.getResourceAsStream("/bundles/quiz1/data.xml");
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }

        Intent intent = new Intent().putExtra("bundle", "quiz1");
        ActivityController<ViewCard> controller = Robolectric.buildActivity(ViewCard.class, intent).setup();
        View container = controller.get().findViewById(R.id.view_card_container);
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!showsText(container, "Welcome")) {
                assertTrue("the first card's text is not shown", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
