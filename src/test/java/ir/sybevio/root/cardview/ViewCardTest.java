/*
 * Robolectric tests that drive ViewCard. open copies a bundle's files from the test resources into
 * the app's bundle folder and builds the activity with the bundle name as an extra. waitFor then
 * idles the main looper until a condition holds or ten seconds pass. find walks a view tree for
 * the first view of a type that passes a test, and showsText and withText build on it to locate
 * text. await joins these and tears the activity down in a finally block, so the player is
 * destroyed even when the wait fails. The public static helpers find, showsText and waitFor are
 * also used by other test classes.
 */
package ir.sybevio.root.cardview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.model2.Language;
import app.settings.AppSettings;
import app.util.AppContext;
import app.util.StringUtils;
import apps.LeitnerProvider;
import ir.sybevio.root.HostApps;
import ir.sybevio.root.R;
import ir.sybevio.root.cardview.player.PlayerService2;
import ir.sybevio.root.customviews.SwitchButtonPackage.SwitchButtonLive;
import ir.sybevio.root.liveviews.DraggableLive;
import ir.sybevio.root.liveviews.DropDownLive;

/**
 * The card player opened on a bundle in the app's bundle folder: it shows the bundle's first card,
 * looks a word up in the dictionary app and adds checked words to a box of the Leitner app.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewCardTest {

    /**
     * Matches a substring, not the whole text, so a TextView reading "elephant - fil" passes for
     * "elephant". String.valueOf turns a null text into "null" instead of throwing.
     */
    public static boolean showsText(View view, String text) {
        return find(view, TextView.class, v -> String.valueOf(v.getText()).contains(text)) != null;
    }

    /**
     * Depth-first pre-order search. The view itself is tested before its children, and children
     * are tested in index order, so the first match in that order wins; null means no match.
     * Hidden views are not skipped, which is why some callers add isShown to the condition.
     */
    public static <T extends View> T find(View view, Class<T> type, Predicate<T> condition) {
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
            // The path is relative to the app's internal storage. The parent folder is created
            // first because a new bundle folder does not exist yet. The result of mkdirs is
            // ignored, so a folder made for an earlier file causes no failure.
            File target = AppContext.getInternalFile("bundles/" + lib + "/" + file);
            target.getParentFile().mkdirs();
            // The resource path mirrors the target, so each file must exist under /bundles/<lib>/
            // on the test classpath. A missing resource gives a null stream, and the read then
            // throws NullPointerException.
            try (InputStream in = ViewCardTest.class.getResourceAsStream("/bundles/" + lib + "/" + file);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at the end of the stream. It returns 0 only for an empty buffer,
                // so stopping on 0 still copies the whole file through the 4096-byte buffer.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
        // The bundle extra names the folder lib. setup takes the activity through create, start
        // and resume, so the player starts loading before any wait begins.
        return Robolectric.buildActivity(ViewCard.class, new Intent().putExtra("bundle", lib)).setup();
    }

    /** Runs the main looper until the card container shows what is awaited, then closes the player. */
    private static void await(ActivityController<ViewCard> controller, String failure, Predicate<View> shown) throws Exception {
        // The container is looked up once, and the predicate is evaluated again on that same view
        // in each round.
        View container = controller.get().findViewById(R.id.view_card_container);
        try {
            waitFor(failure, () -> shown.test(container));
        } finally {
            // Teardown runs whether the wait succeeds or its assertion fails.
            controller.pause().stop().destroy();
        }
    }

    public static void waitFor(String failure, BooleanSupplier shown) throws InterruptedException {
        // The deadline is wall-clock time, ten seconds from the call. A condition that is already
        // true returns without any idling. A condition that never becomes true fails with the
        // given message once the time is up.
        long end = System.currentTimeMillis() + 10000;
        while (!shown.getAsBoolean()) {
            assertTrue(failure, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets work on other threads go on and post to the main looper before
            // the next idle.
            Thread.sleep(5);
        }
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recently created dialog is checked, and only while it is showing; no
        // dialog or a dismissed one gives false. The decor view holds the whole dialog window.
        return dialog != null && dialog.isShowing() && showsText(dialog.getWindow().getDecorView(), text);
    }

    /** Opens the player on the test bundle "words" and waits for its card. */
    private static ActivityController<ViewCard> openWords(String firstText) throws Exception {
        // Only data.xml is copied. Tests that need a sound file write it into bundles/words
        // themselves after opening.
        ActivityController<ViewCard> controller = open("words", "data.xml");
        waitFor("the first card's text is not shown", () -> showsText(controller.get().findViewById(R.id.view_card_container), firstText));
        return controller;
    }

    /** A finger's tap at the middle of the view, which reaches whatever lies over it there. */
    private static void tap(View view) {
        // getLocationInWindow gives the top-left corner in window coordinates, and adding half the
        // size gives the centre. For example, a 100x40 view at (20, 300) is tapped at (70, 320).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The events go to the root view, not to the target, so the view on top at that point
            // receives them. Down and up share one timestamp.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
    }

    private static View withText(View view, String text) {
        // contentEquals needs the whole text to match, unlike showsText. The result is null when
        // no TextView has exactly this text, and a click on that null would throw.
        return find(view, TextView.class, v -> text.contentEquals(v.getText()));
    }

    @Test
    public void showsTheFirstCardOfTheBundle() throws Exception {
        await(open("quiz1", "data.xml"), "the first card's text is not shown", c -> showsText(c, "Welcome"));
    }

    @Test
    public void showsAnImageOfTheBundle() throws Exception {
        // The media bundle also needs pic.png copied. The test passes once any ImageView in the
        // container has a drawable.
        await(open("media", "data.xml", "pic.png"), "the image is not shown",
                c -> find(c, ImageView.class, v -> v.getDrawable() != null) != null);
    }

    @Test
    public void showCorrectTurnsTheTrueFalseSwitchToItsAnswer() throws Exception {
        // The switch must be checked and also contain the statement's text, so a checked switch
        // elsewhere on the card does not count.
        await(open("media", "data.xml", "pic.png"), "the statement is not shown turned to true",
                c -> find(c, SwitchButtonLive.class, v -> v.isChecked() && showsText(v, "Snow is white.")) != null);
    }

    @Test
    public void dragChipsShowAtTheirSizeBeforeAnyDrop() throws Exception {
        // A positive height shows the chip was laid out while nothing has been dropped yet.
        await(open("drag", "data.xml"), "the drag chips are not shown at their size",
                c -> find(c, DraggableLive.class, v -> v.getHeight() > 0 && showsText(v, "dog")) != null);
    }

    @Test
    public void aCheckedDropdownShowsItsChoiceInTheColourOfItsResult() throws Exception {
        ActivityController<ViewCard> controller = open("choose", "data.xml");
        View container = controller.get().findViewById(R.id.view_card_container);
        // Waiting for a selected view makes sure the dropdown has its items in place before the
        // selection is changed.
        waitFor("the dropdown is not shown", () -> find(container, DropDownLive.class, v -> v.getSelectedView() != null) != null);
        DropDownLive dropdown = find(container, DropDownLive.class, v -> true);
        Button check = controller.get().findViewById(R.id.view_card_button_1);
        // Index 2 is expected to hold cow. The wait needs both that choice and a shown check
        // button before the click.
        dropdown.setSelection(2);
        waitFor("cow is not chosen", () -> "cow".equals(String.valueOf(dropdown.getSelectedItem())) && check.isShown());
        check.performClick();
        waitFor("a wrong choice is not shown red", () -> ((TextView) dropdown.getSelectedView()).getCurrentTextColor()
                == AppSettings.ThemeColors.getWrongText());
        // Index 1 then holds the right answer. check is pressed again, and await waits for the
        // correct-answer colour and then destroys the player.
        dropdown.setSelection(1);
        check.performClick();
        await(controller, "a right choice is not shown green", c -> ((TextView) dropdown.getSelectedView()).getCurrentTextColor()
                == AppSettings.ThemeColors.getCorrectText());
    }

    @Test
    public void thePlayButtonReadsPlayAgainOnceTheSoundHasCompleted() throws Exception {
        // A bind to an intent for PlayerService2 is answered with the binder of a service set up
        // here, so the card's binding reaches a real PlayerService2.
        Application app = RuntimeEnvironment.getApplication();
        Intent player = new Intent(app, PlayerService2.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(player, player.getComponent(),
                Robolectric.setupService(PlayerService2.class).onBind(player));
        HostApps.start("");
        ActivityController<ViewCard> controller = open("media", "data.xml", "pic.png");
        // A three-byte hello.wav is written into the bundle folder the player opened.
        Files.write(AppContext.getInternalFile("bundles/media/hello.wav").toPath(), new byte[]{1, 2, 3});
        Button play = controller.get().findViewById(R.id.view_card_button_1);
        // The button must be shown with its first label before the click. The next waits see the
        // label change while the sound plays and change back once it completes.
        waitFor("play is not offered", () -> play.isShown() && "پخش".contentEquals(play.getText()));
        play.performClick();
        waitFor("play does not read pause while the sound plays", () -> "مکث".contentEquals(play.getText()));
        waitFor("play still reads pause after the sound has completed", () -> {
            // Each round moves the main looper's clock 100 ms forward, so the player's timed
            // completion can fire. A plain idle would not move the clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "پخش".contentEquals(play.getText());
        });
        controller.pause().stop().destroy();
    }

    @Test
    public void aWordLookedUpShowsWhatTheDictionaryAnswers() throws Exception {
        ActivityController<ViewCard> controller = openWords("elephant");
        ViewCard card = controller.get();
        // The first lookup happens before any dictionary is installed, so the card shows the
        // not-installed dialog.
        card.lookUp("elephant", Language.ENGLISH);
        waitFor("no not-installed dialog", () -> dialogShows(card.getString(R.string.dic_not_installed_title)));
        // Dismissing it means that dialogShows, which checks only a showing dialog, cannot match
        // it again.
        ShadowDialog.getLatestDialog().dismiss();

        // With the dictionary installed, "elephant" is answered in a dialog, while "zebra" is
        // reported as not found through text in the activity window.
        HostApps.install("ir.sybevio.dolphinenglishdic");
        card.lookUp("elephant", Language.ENGLISH);
        waitFor("the meaning is not shown", () -> dialogShows("فیل"));
        card.lookUp("zebra", Language.ENGLISH);
        waitFor("not found is not told", () -> showsText(card.getWindow().getDecorView(), card.getString(R.string.dic_not_found, "zebra")));

        // The suffixed install is expected to count as an old dictionary, so the German lookup
        // brings up the update dialog.
        HostApps.install("ir.sybevio.germandic:2");
        card.lookUp("Hund", Language.GERMAN);
        waitFor("no update dialog for an old dictionary", () -> dialogShows(card.getString(R.string.dic_need_update_title)));
        controller.pause().stop().destroy();
    }

    @Test
    public void checkedWordsAreAddedToTheChosenBoxWithTheirSound() throws Exception {
        // The installed provider is kept so the test can read the cards it receives.
        LeitnerProvider leitner = (LeitnerProvider) HostApps.install("ir.sybevio.leitner");
        ActivityController<ViewCard> controller = openWords("elephant - fil");
        // hello.mp3 is written into the words bundle after opening. Its bytes are later expected
        // in the cached sound of the second added card.
        File sound = AppContext.getInternalFile("bundles/words/hello.mp3");
        Files.write(sound.toPath(), new byte[]{1, 2, 3});
        ViewCard card = controller.get();
        View content = card.findViewById(R.id.view_card_container);
        // Clicking two word rows checks them. The add-to-box button is awaited because the test
        // clicks it only once it is shown.
        withText(content, "elephant - fil").performClick();
        withText(content, "hello - salam").performClick();
        View addToBox = card.findViewById(R.id.view_card_button_1);
        waitFor("add to box is not offered", addToBox::isShown);
        addToBox.performClick();

        // The box chooser is recognised by one of its item labels. Index 1 is selected there, and
        // the stored card's deckid is "2", so the list index and the box id differ here.
        waitFor("no box to choose", () -> dialogShows("مرور"));
        MaterialDialog boxes = (MaterialDialog) ShadowDialog.getLatestDialog();
        boxes.setSelectedIndex(1);
        boxes.getActionButton(DialogAction.POSITIVE).performClick();
        // The count goes through StringUtils.formatNumber, so the expected text uses the same
        // digits as the message the card shows.
        waitFor("the added cards are not told", () -> showsText(card.getWindow().getDecorView(),
                card.getString(R.string.dialogs_leitner_added_n, StringUtils.formatNumber(2))));
        // Cards are keyed from 1: card 1 is elephant and card 2 is the second checked word. Card
        // 2's sound is cached as leitner-card-2 with the bytes written to hello.mp3.
        assertEquals(2, leitner.cards.size());
        assertEquals("elephant", leitner.cards.get(1L).getAsString("front"));
        assertEquals("2", leitner.cards.get(2L).getAsString("deckid"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(card.getCacheDir(), "leitner-card-2").toPath()));
        // Next is tapped while the snackbar still shows, as a user may.
        tap(card.findViewById(R.id.view_card_button_2));
        // Text from the following card shows that the tap reached Next; await then destroys the
        // player.
        await(controller, "next after add to box does not go on", c -> showsText(c, "After the words"));
    }
}
