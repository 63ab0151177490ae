package ir.sybevio.root.cardview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import java.util.function.Predicate;

import app.util.AppContext;
import ir.sybevio.root.R;
import ir.sybevio.root.customviews.SwitchButtonPackage.SwitchButtonLive;

/**
 * The card player opened on a bundle in the app's bundle folder shows the bundle's first card.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewCardTest {

    public static boolean showsText(View view, String text) {
        return find(view, TextView.class, v -> String.valueOf(v.getText()).contains(text)) != null;
    }

    private static <T extends View> T find(View view, Class<T> type, Predicate<T> condition) {
        if (type.isInstance(view) && condition.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, condition);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Copies the test bundle's files to where the app keeps its bundles and opens the player on it. */
    private static ActivityController<ViewCard> open(String lib, String... files) throws Exception {
        for (String file : files) {
            File target = AppContext.getInternalFile("bundles/" + lib + "/" + file);
            target.getParentFile().mkdirs();
            try (InputStream in = ViewCardTest.class.getResourceAsStream("/bundles/" + lib + "/" + file);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return Robolectric.buildActivity(ViewCard.class, new Intent().putExtra("bundle", lib)).setup();
    }

    /** Runs the main looper until the card container shows what is awaited, then closes the player. */
    private static void await(ActivityController<ViewCard> controller, String failure, Predicate<View> shown) throws Exception {
        View container = controller.get().findViewById(R.id.view_card_container);
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!shown.test(container)) {
                assertTrue(failure, System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void showsTheFirstCardOfTheBundle() throws Exception {
        await(open("quiz1", "data.xml"), "the first card's text is not shown", c -> showsText(c, "Welcome"));
    }

    @Test
    public void showsAnImageOfTheBundle() throws Exception {
        await(open("media", "data.xml", "pic.png"), "the image is not shown",
                c -> find(c, ImageView.class, v -> v.getDrawable() != null) != null);
    }

    @Test
    public void showCorrectTurnsTheTrueFalseSwitchToItsAnswer() throws Exception {
        await(open("media", "data.xml", "pic.png"), "the statement is not shown turned to true",
                c -> find(c, SwitchButtonLive.class, v -> v.isChecked() && showsText(v, "Snow is white.")) != null);
    }
}
