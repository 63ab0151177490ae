/*
 * Every test wraps its markup in the same bundle, section and card frame, parses it with
 * BundleParser and hands the card's content, the card and a fresh SingleLiveEvent to a new
 * QuizPresenter. The checks then read either getItems, the answer items in the order they appear,
 * or the root's node and shape indexes, keyed by the elements' id attributes.
 */
package quiz.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import action.BundleParser;
import action.Card;
import app.settings.AppSettings;
import app.view.CheckBoxElement;
import app.view.EditWidget;
import app.view.RadioWidget;
import app.view.TextItem;
import livedata.events.SingleLiveEvent;
import quiz.answer.RuleList;

/**
 * A card's answers are judged on the presenter's copy of its element tree: the answer items inside
 * a nested layout are found, a check box written checked="false" starts unchecked, and an edit
 * field takes any of its alternatives, case counting. An empty tag adds no text, and a radio
 * without text does not stop the others in its group from showing their result.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizPresenterTest {

    @Test
    public void judgesTheAnswersOfANestedLayout() throws Exception {
        String xml = "<bundle id=\"b\"><section id=\"s\"><card id=\"c\"><content>"
                + "<layout id=\"box\">"
                + "<edit>sat|sits</edit>"
                + "<check checked=\"false\" correct=\"true\">The cat sat.</check>"
                + "</layout>"
                + "</content></card></section></bundle>";
        // The first section's first child is card c.
        Card card = BundleParser.getInstance().parse(xml, null).getSections().get(0).getChildren().get(0);

        RuleList items = new QuizPresenter(card.getContent(), card, new SingleLiveEvent<>()).getItems();

        // Only the edit and the check are answer items, in document order; the layout that holds
        // them is not one.
        assertEquals(2, items.size());
        EditWidget edit = (EditWidget) items.get(0);
        CheckBoxElement check = (CheckBoxElement) items.get(1);

        // Before anything is typed the edit judges null, no answer yet, rather than false.
        assertNull(edit.evaluate());
        edit.setTyped("Sat");
        // "Sat" fails although "sat" is an alternative, while "sits" matches the second
        // alternative after the bar.
        assertFalse(edit.evaluate());
        edit.setTyped("sits");
        assertTrue(edit.evaluate());

        // The check starts unchecked because of checked="false", and an unchecked correct box
        // judges false.
        assertFalse(check.evaluate());
        check.setChecked(true);
        assertTrue(check.evaluate());

        // Showing the answers puts the expected value in place.
        edit.setTyped("sot");
        edit.release();
        assertTrue(edit.evaluate());
    }

    @Test
    public void anEmptyTagAddsNoText() throws Exception {
        Card card = parse("<text id=\"t\">a [w][/w]b</text>");
        QuizPresenter presenter = new QuizPresenter(card.getContent(), card, new SingleLiveEvent<>());

        // The empty tag pair contributes no characters, so "a [w][/w]b" reads "a b", keeping only
        // the space typed before the tag.
        assertEquals("a b", ((TextItem) presenter.getQuizRoot().getNodeIndex().get("t")).getText());
    }

    @Test
    public void showingTheAnswersColoursTheRadiosAfterOneWithoutText() throws Exception {
        Card card = parse("<radio id=\"pic\" group=\"g\"></radio>"
                + "<radio id=\"blue\" group=\"g\" correct=\"true\">Blue</radio>");
        QuizPresenter presenter = new QuizPresenter(card.getContent(), card, new SingleLiveEvent<>());
        RadioWidget blue = (RadioWidget) presenter.getQuizRoot().getNodeIndex().get("blue");
        blue.setChecked(Boolean.TRUE);

        // Resetting the first answer item shows the group's result; blue, checked and correct,
        // must end with the theme's correct-text colour although the radio before it has no text.
        presenter.getItems().get(0).reset();

        assertEquals(Integer.valueOf(AppSettings.ThemeColors.getCorrectText()), blue.getRoot().getColor());
    }

    @Test
    public void aStringThatNamesItselfResolvesOnce() throws Exception {
        Card card = parse("<string id=\"a\">A{#a}</string>");
        QuizPresenter presenter = new QuizPresenter(card.getContent(), card, new SingleLiveEvent<>());

        // The self-reference {#a} is replaced once by the raw text A{#a}, giving "AA{#a}", and the
        // inserted copy is not expanded again.
        assertEquals("AA{#a}", presenter.getQuizRoot().getShapeIndex().get("a").getText());
    }

    @Test
    public void aTextWithoutMarkupSignalsOneRefresh() throws Exception {
        Card card = parse("<text id=\"t\"/>");
        TextItem text = (TextItem) new QuizPresenter(card.getContent(), card, new SingleLiveEvent<>()).getQuizRoot().getNodeIndex().get("t");
        assertNull(text.getText());
        // Idling the main looper delivers the first refresh signal; reading the text a second time
        // and idling again must leave that signal value unchanged.
        shadowOf(Looper.getMainLooper()).idle();
        Long signal = text.getRefreshSignal().getValue();

        assertNull(text.getText());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(signal, text.getRefreshSignal().getValue());
    }

    /**
     * Frames the content in a one-card bundle and returns that card.
     */
    private static Card parse(String content) throws Exception {
        String xml = "<bundle id=\"b\"><section id=\"s\"><card id=\"c\"><content>" + content
                + "</content></card></section></bundle>";
        return BundleParser.getInstance().parse(xml, null).getSections().get(0).getChildren().get(0);
    }
}
