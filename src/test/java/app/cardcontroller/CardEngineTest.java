/*
 * Drives CardController end to end over XML card bundles. Each test copies a bundle from the test
 * resources into the app's internal storage, builds a TestCardHost activity and attaches a new
 * controller to it. Progress is read only from what the host records (shown cards, load result,
 * wait count), polled by await while the main looper is idled. Navigation and answers are injected
 * either by enqueuing actions on the static CardController looper and waking it, or by calling
 * controller methods directly. The shared controller field lets tearDown unload whichever
 * controller a test made last.
 */
package app.cardcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import action.Action.ActionType;
import app.action.ActionFactory;
import app.util.AppContext;
import cache.request.ResourceRequest;
import chat.actions.ContinueAction;
import layout2.ElementSource;
import ir.sybevio.root.ViewModelPackage.CardPointer;
import app.view.RadioWidget;
import app.view.RootLayout;
import app.view.TextItem;
import navigation.FlowRunner;
import quiz.answer.InlineEditable;
import quiz.answer.RuleList;

/**
 * Loads the test bundles through CardController's own loader and runs them on its looper thread.
 */
@RunWith(RobolectricTestRunner.class)
public class CardEngineTest {
    /**
     * Reassigned in loadResults, which unloads the first controller itself, so tearDown only has
     * to release the last one.
     */
    private CardController controller;

    @After
    public void tearDown() {
        // Null when a test failed before start assigned a controller, for example when installing
        // its bundle threw.
        if (controller != null) {
            controller.unload();
        }
    }

    /** Copies src/test/resources/bundles/<lib>/data.xml to where the app keeps its bundles. */
    private static void installBundle(String lib) throws Exception {
        // The target mirrors the resource path, so bundle "quiz1" lands at bundles/quiz1/data.xml
        // under the app's internal files.
        File target = AppContext.getInternalFile("bundles/" + lib + "/data.xml");
        // The folder for a new bundle does not exist yet; without mkdirs the FileOutputStream
        // below would throw FileNotFoundException.
        target.getParentFile().mkdirs();
        // The leading slash resolves the path from the classpath root, not from this package. A
        // missing resource gives a null stream, and the first read then throws
        // NullPointerException.
        try (InputStream in = CardEngineTest.class.getResourceAsStream("/bundles/" + lib + "/data.xml");
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream, and never 0 for a non-empty buffer, so "> 0" ends
            // the copy exactly at the end.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline, checked before every poll, so a condition that never holds fails
        // with "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the callbacks queued on the main looper, which is where the host's recorded
            // state is observed; the short sleep gives the controller's own looper thread time to
            // advance.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private TestCardHost start(String lib) throws Exception {
        installBundle(lib);
        TestCardHost host = Robolectric.buildActivity(TestCardHost.class).setup().get();
        // The pointer names only the bundle; the test waits on the host afterwards rather than on
        // a return value.
        controller = new CardController(new CardPointer(lib, null, null), null);
        controller.setContext(host);
        return host;
    }

    private String variable(String name) {
        // Reads a card variable by name, such as "@.level", from the current document's variables,
        // as a string.
        return new ResourceRequest(controller.getCurrentDocument().getCardVariables(), name).load().getValueString();
    }

    private void proceed() {
        // Same effect as the user pressing continue on the current document.
        controller.onButtonClick(new ContinueAction(controller.getCurrentDocument()));
    }

    private void gotoCard(TestCardHost host, String target, String expected) throws InterruptedException {
        // The count is taken before enqueuing, so the await below waits for exactly one newly
        // shown card.
        int shown = host.cards.size();
        CardController.getLooper().enqueue(new app.action.Action[]{ActionFactory.createGotoCard(target, controller.getCurrentDocument())}, false);
        // Enqueuing alone does not run the action; the looper must be woken to process it.
        CardController.getLooper().wakeUp();
        await(() -> host.cards.size() > shown);
        // The target doubles as the failure message, so a failed step names the navigation string
        // that went wrong.
        assertEquals(target, expected, host.cards.get(host.cards.size() - 1));
    }

    @Test
    public void cardsRunInOrderWithIfAndGoto() throws Exception {
        TestCardHost host = start("quiz1");
        // The first card is shown once loading finishes, so one recorded card also means the load
        // result is set.
        await(() -> host.cards.size() == 1);
        assertEquals(DocumentLoader.LoadResult.LOADED, host.loadResult);
        assertTrue(controller.isLoaded());
        assertEquals("intro/welcome", host.cards.get(0));

        // The card has no actions, so the flow stays at its end until the user goes on.
        Thread.sleep(50);
        // Checked after the short sleep above, so the flow has had time to reach the card's end.
        assertEquals(FlowRunner.RunState.END_OF_ACTIONS, controller.getCurrentDocument().getState());
        proceed();

        // "if" on 0 falls through, "if" on 0 + 1 jumps over the next action; then the card waits.
        await(() -> host.waits > 0);
        assertEquals(Arrays.asList("intro/welcome", "intro/branch"), host.cards);
        assertEquals("fell-through", variable("@.first"));
        assertEquals("1", variable("@.level"));
        assertEquals("jumped", variable("@.second"));

        // After the wait, goto-card leaves the section and skips the card "skipped".
        proceed();
        // Three recorded cards: welcome, branch, then the card reached by the goto.
        await(() -> host.cards.size() == 3);
        assertEquals("quiz/blank", host.cards.get(2));
        // The "last card" variable holds the card the goto left, not the one it reached.
        assertEquals("intro/branch", variable("@.cards.last"));
        assertFalse(host.cards.contains("intro/skipped"));
    }

    @Test
    public void navigationTargetsReachTheirCards() throws Exception {
        TestCardHost host = start("quiz1");
        await(() -> host.cards.size() == 1);

        // Each step starts from the card the previous one reached: blank, next is choice, prev is
        // blank again, then the "lastcontain:" prefix finds intro/welcome.
        gotoCard(host, "quiz/blank", "quiz/blank");
        gotoCard(host, "next", "quiz/choice");
        gotoCard(host, "prev", "quiz/blank");
        gotoCard(host, "lastcontain:intr/welcome", "intro/welcome");
        // "$last_card" returns to the card shown before welcome, which is quiz/blank.
        gotoCard(host, "$last_card", "quiz/blank");
        gotoCard(host, "1", "quiz/choice");
        // "self" shows the current card again, so the host still records one more card.
        gotoCard(host, "self", "quiz/choice");
        // An index past the last card resolves to nothing, so the flow goes on to the next card
        // in order, which is the end of the bundle here.
        CardController.getLooper().enqueue(new app.action.Action[]{ActionFactory.createGotoCard("7", controller.getCurrentDocument())}, false);
        CardController.getLooper().wakeUp();
        // No new card appears for "7", so the test waits on the flow's state instead of the host's
        // card list.
        await(() -> controller.getCurrentDocument().getState() == FlowRunner.RunState.END_OF_SECTIONS);
    }

    @Test
    public void answersAreJudged() throws Exception {
        TestCardHost host = start("quiz1");
        await(() -> host.cards.size() == 1);

        // A text with an editable blank: the markup text is the expected answer. The card waits for
        // an answer, which enables its check button (check starts disabled); an answer shows it.
        gotoCard(host, "quiz/blank", "quiz/blank");
        // The blank card stops on a wait for the answer, so its display items are built before
        // they are read.
        await(() -> host.waits > 0);
        RuleList rules = controller.getCurrentDocument().getCardDisplay().getItems();
        assertEquals(1, rules.size());
        InlineEditable blank = (InlineEditable) rules.get(0);
        // Typing alone judges nothing; submitAnswers below writes the answer variables.
        blank.setTyped("red");
        controller.getSettings().submitAnswers();
        // The only answer on the card is read at index 1, so answer indices count from 1 here.
        assertEquals("red", variable("@.answer.values[1]"));
        assertEquals("false", variable("@.answer.is_correct[1]"));
        assertEquals("false", variable("@.answer.all_correct"));
        // Availability is recomputed explicitly before the check button's state is read.
        CardController.getLooper().getAnswerButtons().refreshAvailability();
        assertTrue(CardController.getLooper().getAnswerButtons().getAnswers().findByName("check").isAvailable());
        blank.setTyped("blue");
        controller.getSettings().submitAnswers();
        assertEquals("true", variable("@.answer.is_correct[1]"));
        assertEquals("true", variable("@.answer.all_correct"));

        // A radio group is one answer, right when the radio flagged correct is checked.
        gotoCard(host, "next", "quiz/choice");
        rules = controller.getCurrentDocument().getCardDisplay().getItems();
        assertEquals(1, rules.size());
        // Radios are found by their id in the quiz root's node index, not through the answer list.
        RootLayout content = controller.getCurrentDocument().getCardDisplay().getQuizRoot();
        ((RadioWidget) content.getNodeIndex().get("red")).setChecked(Boolean.TRUE);
        // "red" checked gives a wrong result; the later check of "green" turns the same single
        // answer right.
        controller.getSettings().submitAnswers();
        assertEquals("false", variable("@.answer.all_correct"));
        ((RadioWidget) content.getNodeIndex().get("green")).setChecked(Boolean.TRUE);
        controller.getSettings().submitAnswers();
        assertEquals("true", variable("@.answer.is_correct[1]"));
        assertEquals("true", variable("@.answer.all_correct"));
    }

    @Test
    public void relativeTargetsCountFromTheActionThatNamesThem() throws Exception {
        TestCardHost host = start("actions");
        // The card stops on its wait after running its actions, so the variables they set can be
        // read.
        await(() -> host.waits > 0);
        // "if" is the card's second action, so "+2" lands on its fourth; a right verify's too.
        assertEquals("two on", variable("@.landed"));
        assertEquals("two on", variable("@.verified"));
        // A button's "+2" counts from the wait that the card stands on.
        controller.onItemSelected((ElementSource) controller.getCurrentDocument().getCardDisplay().getQuizRoot().getNodeIndex().get("go"));
        await(() -> "two on".equals(variable("@.clicked")));
    }

    @Test
    public void setPropertyContentParsesTheNewText() throws Exception {
        TestCardHost host = start("actions");
        await(() -> host.waits > 0);
        TextItem text = (TextItem) controller.getCurrentDocument().getCardDisplay().getQuizRoot().getNodeIndex().get("sc");
        // The new text replaces the content, and its markup is parsed, so a "b" node exists in the
        // text item.
        assertTrue(text.getText().endsWith("new content"));
        assertTrue(text.hasNode("b"));
    }

    @Test
    public void aTimedWordIsFoundWhereItStandsInTheText() throws Exception {
        TestCardHost host = start("actions");
        await(() -> host.waits > 0);
        TextItem text = (TextItem) controller.getCurrentDocument().getCardDisplay().getQuizRoot().getNodeIndex().get("timed");
        // Two characters into "Hello" is a position inside the word, not at its edge; if "Hello"
        // starts at offset 10, inWord is 12.
        int inWord = text.getText().indexOf("Hello") + 2;
        // The trigger is found by the character offset in the text, and for that offset it must be
        // the one named "w1".
        assertEquals("w1", controller.getCurrentDocument().getAvailability().findTriggerFor(text, inWord).getName());
    }

    @Test
    public void menuOnlyCardListsItsItemsWithItsOwnButtons() throws Exception {
        TestCardHost host = start("actions");
        await(() -> host.cards.size() == 1);
        gotoCard(host, "s/menu", "s/menu");
        // The menu-only card lists exactly one settings item, and the looper's answer buttons stay
        // empty.
        assertEquals(1, controller.getCurrentDocument().getCardDisplay().getSettings().size());
        assertTrue(CardController.getLooper().getAnswerButtons().getAnswers().isEmpty());
    }

    @Test
    public void loadResults() throws Exception {
        TestCardHost host = start("broken");
        await(() -> host.loadResult != null);
        // A bundle that exists but does not parse reports XML_ERROR, and the controller never
        // counts as loaded.
        assertEquals(DocumentLoader.LoadResult.XML_ERROR, host.loadResult);
        assertFalse(controller.isLoaded());

        // The first controller is unloaded here, because reassigning the field would keep tearDown
        // from reaching it.
        controller.unload();
        TestCardHost missing = Robolectric.buildActivity(TestCardHost.class).setup().get();
        controller = new CardController(new CardPointer("absent", null, null), null);
        controller.setContext(missing);
        await(() -> missing.loadResult != null);
        // "absent" was never installed, so no file exists and the load reports RESOURCE_ERROR
        // rather than XML_ERROR.
        assertEquals(DocumentLoader.LoadResult.RESOURCE_ERROR, missing.loadResult);
    }

    @Test
    public void aCardLoadedOverAnEarlierOneStopsTheEarlierLoad() throws Exception {
        installBundle("quiz1");
        installBundle("broken");
        controller = new CardController(new CardPointer("quiz1", null, null), null);
        // The second card is requested before any context is set, and only its result, the broken
        // bundle's XML_ERROR, reaches the host.
        controller.loadCard(new CardPointer("broken", null, null));
        TestCardHost host = Robolectric.buildActivity(TestCardHost.class).setup().get();
        controller.setContext(host);
        await(() -> host.loadResult == DocumentLoader.LoadResult.XML_ERROR);
        // No static looper remains, and no card from quiz1 was shown, so the earlier load produced
        // nothing.
        assertNull(CardController.getLooper());
        assertTrue(host.cards.isEmpty());
    }
}
