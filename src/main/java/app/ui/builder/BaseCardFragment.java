/*
 * Fragment base for card screens. On attach it takes its card controller from the hosting context
 * when that context is a ViewCard, and keeps the context as a CardNavigator for drag callbacks.
 * onCreate reads the "card_interface" argument and creates the font manager and the view styler.
 * onDetach clears the host and navigator and stops the styler. Subclasses reach the host through
 * sendToHost, showMessage and getCardHost, which do nothing while no host is bound, and getContext
 * prefers the bound host over the attached context.
 */
package app.ui.builder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.cardcontroller.CardController;
import app.settings.AppSettings;
import app.util.StringUtils;
import cardhost.CardNavigator;
import cardhost.FragmentHost;
import cardparts.CardControllerProvider;
import cardparts.ExtraViewApplier;
import cardparts.ImageLoader;
import cardparts.ViewStyler;
import ir.sybevio.root.cardview.ViewCard;
import quiz.screen.DragArea;
import ui.typeface.FontManager;

public class BaseCardFragment extends Fragment implements CardScreen, CardControllerProvider {

    /**
     * Filled from the host in bindHost. It stays null when the context is not a ViewCard, and
     * onDetach does not clear it.
     */
    protected CardController cardData;

    protected FragmentHost host;
    protected ViewStyler presenter;
    protected ImageLoader list;
    protected String cardInterface;
    protected ExtraViewApplier callback;
    protected  FontManager prefs;

    private CardNavigator navigator;

    public BaseCardFragment() {
    }

    @Override
    public CardController getCardController() {
        try {
            return this.cardData;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bindHost(context);
        // Every context this fragment attaches to must implement CardNavigator, or this cast
        // throws ClassCastException.
        navigator = (CardNavigator)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Stays null when no arguments bundle was set or the key is absent.
            this.cardInterface = getArguments().getString("card_interface");
        }

        this.prefs = AppSettings.FontSizes.getFontManager();
        this.presenter = new ViewStyler();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once host is null, getContext falls back to the fragment's own attached context.
        this.host = null;
        stopPresenter();
        this.navigator = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only an AppCompatActivity host is asked to rebuild its options menu, once this card's
        // view exists.
        if (this.host instanceof AppCompatActivity)
            ((AppCompatActivity)this.host).supportInvalidateOptionsMenu();
    }

    @Override
    public void refresh() {
    }

    public int getPosition() {
        // Base cards report no position; -1 is the default a subclass may override.
        return -1;
    }

    /**
     * Hands the card controller to the card's live views again.
     */
    public void updateViews() {
        if (this.presenter != null)
            this.presenter.update(this.cardData);
    }

    public void refreshList() {
        // Reloads only when a loader exists and holds at least one item; a null or empty loader is
        // left alone.
        if (this.list != null && this.list.size() > 0)
            list.reload();
    }

    protected void bindHost(Context context) {
        // Only a ViewCard context becomes the host. Any other context leaves host unchanged, so
        // cardData is not refreshed either.
        if (context instanceof ViewCard)
            this.host = (FragmentHost) context;

        if (this.host != null)
           this.cardData = this.host.getCardData();

    }

    protected void sendToHost(DragArea card) {
        if (this.host != null)
            this.host.showCard(card);
    }

    protected FragmentHost getCardHost() {
        return this.host;
    }

    protected void stopPresenter() {
        this.presenter.stop();
    }

    protected void showMessage(String message) {
        // Null or empty messages, and any message sent while no host is bound, are dropped.
        if (StringUtils.isNotEmpty(message)) {
            if (this.host != null) {
                this.host.showMessage(message);
            }

        }
    }

    public void onDragEnded() {
        // Forwards the drag end to the navigator stored in onAttach.
        this.navigator.onCardDragEnded();
    }

    @Override
    public Context getContext() {
        // Returns the host when a ViewCard host is bound, otherwise the fragment's attached context.
        return host != null ? (Context)host : super.getContext();
    }
}
