package ir.sybevio.root.cardview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.model2.Language;
import app.util.AppContext;
import app.util.StringUtils;
import apps.LeitnerProvider;
import ir.sybevio.root.HostApps;
import ir.sybevio.root.R;

/**
 * The card player opened on a bundle in the app's bundle folder: it shows the bundle's first card,
 * looks a word up in the dictionary app and adds checked words to a box of the Leitner app.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewCardTest {

    private static boolean showsText(View view, String text) {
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

    /** Copies the test bundle into the app's bundle folder and opens the card player on it. */
    private static ActivityController<ViewCard> open(String bundle, String firstText) throws Exception {
        File target = AppContext.getInternalFile("bundles/" + bundle + "/data.xml");
        target.getParentFile().mkdirs();
        try (InputStream in = ViewCardTest.class.getResourceAsStream("/bundles/" + bundle + "/data.xml");
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        ActivityController<ViewCard> controller = Robolectric.buildActivity(ViewCard.class,
                new Intent().putExtra("bundle", bundle)).setup();
        waitFor("the first card's text is not shown", () -> showsText(controller.get().findViewById(R.id.view_card_container), firstText));
        return controller;
    }

    private static void waitFor(String failure, BooleanSupplier shown) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!shown.getAsBoolean()) {
            assertTrue(failure, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && showsText(dialog.getWindow().getDecorView(), text);
    }

    @Test
    public void showsTheFirstCardOfTheBundle() throws Exception {
        open("quiz1", "Welcome").pause().stop().destroy();
    }

    @Test
    public void aWordLookedUpShowsWhatTheDictionaryAnswers() throws Exception {
        ActivityController<ViewCard> controller = open("words", "elephant");
        ViewCard card = controller.get();
        card.lookUp("elephant", Language.ENGLISH);
        waitFor("no not-installed dialog", () -> dialogShows(card.getString(R.string.dic_not_installed_title)));
        ShadowDialog.getLatestDialog().dismiss();

        HostApps.install("ir.sybevio.dolphinenglishdic");
        card.lookUp("elephant", Language.ENGLISH);
        waitFor("the meaning is not shown", () -> dialogShows("فیل"));
        card.lookUp("zebra", Language.ENGLISH);
        waitFor("not found is not told", () -> showsText(card.getWindow().getDecorView(), card.getString(R.string.dic_not_found, "zebra")));

        HostApps.install("ir.sybevio.germandic:2");
        card.lookUp("Hund", Language.GERMAN);
        waitFor("no update dialog for an old dictionary", () -> dialogShows(card.getString(R.string.dic_need_update_title)));
        controller.pause().stop().destroy();
    }

    @Test
    public void checkedWordsAreAddedToTheChosenBoxWithTheirSound() throws Exception {
        LeitnerProvider leitner = (LeitnerProvider) HostApps.install("ir.sybevio.leitner");
        ActivityController<ViewCard> controller = open("words", "elephant - fil");
        File sound = AppContext.getInternalFile("bundles/words/hello.mp3");
        Files.write(sound.toPath(), new byte[]{1, 2, 3});
        ViewCard card = controller.get();
        View content = card.findViewById(R.id.view_card_container);
        find(content, "elephant - fil").performClick();
        find(content, "hello - salam").performClick();
        View addToBox = card.findViewById(R.id.view_card_button_1);
        waitFor("add to box is not offered", addToBox::isShown);
        addToBox.performClick();

        waitFor("no box to choose", () -> dialogShows("مرور"));
        MaterialDialog boxes = (MaterialDialog) ShadowDialog.getLatestDialog();
        boxes.setSelectedIndex(1);
        boxes.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the added cards are not told", () -> showsText(card.getWindow().getDecorView(),
                card.getString(R.string.dialogs_leitner_added_n, StringUtils.formatNumber(2))));
        assertEquals(2, leitner.cards.size());
        assertEquals("elephant", leitner.cards.get(1L).getAsString("front"));
        assertEquals("2", leitner.cards.get(2L).getAsString("deckid"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(card.getCacheDir(), "leitner-card-2").toPath()));
        controller.pause().stop().destroy();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
