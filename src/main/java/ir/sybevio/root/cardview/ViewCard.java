/*
 * Runs a content bundle as a screen of cards. onCreate creates or reuses the controller kept in
 * the CardViewModel and binds the player service. From then on the controller's callbacks swap the
 * fragment in the card container and re-sync the six answer buttons through refreshButtons. Sound
 * goes through the bound PlayerService2, whose state messages come back on the main looper and
 * switch the play button between play and pause. Dictionary lookups and Leitner adds are handed to
 * helper objects that call back here. The add flow needs addToBox to run first, because it stores
 * the words and card that the deck callbacks read later.
 */
package ir.sybevio.root.cardview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import action.Bundle2;
import action.Card;
import action.SoundAsset;
import app.action.Action;
import app.action.HighlightAction;
import app.action.PlaySoundAction;
import app.action.ShowDialogAction;
import app.action.StopSoundAction;
import app.action.WaitAction;
import app.card.CardFragment;
import app.cardcontroller.CardController;
import app.cardcontroller.DocumentLoader;
import app.cardcontroller.LooperTask;
import app.cardcontroller.SoundHelper;
import app.dialogs.DictionaryDialog;
import app.dialogs.DictionaryNotInstalledDialog;
import app.dialogs.DictionaryUpdateDialog;
import app.dialogs.LeitnerDialogs;
import app.dialogs.SnackbarHelper;
import app.menu.CardListFragment;
import app.model2.Language;
import app.registry.TabList;
import app.resources2.ActivityCallbacks;
import app.resources2.CardViewModel;
import app.settings.AppSettings;
import app.ui.builder.DeckListQuery;
import app.ui.builder.DictionaryLookup;
import app.ui.builder.FragmentFactory;
import app.ui.builder.LeitnerConnection;
import app.util.AppContext;
import cardhost.CardNavigator;
import cardhost.FragmentHost;
import chat.actions.AddToBoxAction;
import chat.actions.ChatAction;
import chat.actions.PlayAction;
import elements.ArrayElement;
import ir.sybevio.root.R;
import ir.sybevio.root.ViewModelPackage.CardPointer;
import ir.sybevio.root.cardview.player.PlayerService2;
import navigation.ActionAvailability;
import navigation.AnswerButtons;
import navigation.FlowRunner;
import quiz.screen.DragArea;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * The card player: runs the content bundle of the library named by the "bundle" extra. The
 * controller (kept by the activity's CardViewModel) loads and runs the bundle on its own threads and
 * reports here through UiDispatcher; each card it starts is shown in a fragment from
 * FragmentFactory, with the card's answer buttons below it. A word is looked up in the dictionary
 * app of its language, and the checked words of a card are added to a box of the Leitner app.
 */
public class ViewCard extends AppCompatActivity implements FragmentHost, CardNavigator, ActivityCallbacks,
        DictionaryLookup.DictionaryCallback, DictionaryNotInstalledDialog.DictionaryNotInstalledListener,
        DictionaryUpdateDialog.DictionaryUpdateListener, DeckListQuery.DecksListener, LeitnerDialogs.LeitnerListener {
    private CardViewModel viewModel;
    private ProgressBar steps;
    private ViewGroup buttonSpace;
    /**
     * Filled once in onCreate in the order of the six layout ids; refreshButtons only changes
     * their visibility, so the list itself never grows.
     */
    private final ArrayList<Button> answerButtons = new ArrayList<>();
    /**
     * Last version returned by bindButtons, handed back on each refresh; a return of -1 leaves it
     * as it was.
     */
    private long buttonsVersion = 0;
    /**
     * Null until the service connects and again after a disconnect, so every playback call checks
     * it first.
     */
    private PlayerService2 player;
    /**
     * Set by lookUp; onResults and onInstall read its language, so it must hold the lookup whose
     * answer is being handled.
     */
    private DictionaryLookup lookup;
    /**
     * The checked words saved by addToBox for onDecksLoaded and onWordChosen, which run later once
     * the deck list arrives.
     */
    private TabList boxCards;
    /**
     * The card those words came from, saved with them and passed along with each word added.
     */
    private Card boxCard;

    // The player tells its track's state: playing (1005), paused or completed (1006), released (1007).
    private final Messenger playerState = new Messenger(new Handler(Looper.getMainLooper(), message -> {
        // Any other message is ignored; only 1005 counts as playing, so both 1006 and 1007 show
        // the play state.
        if (message.what >= 1005 && message.what <= 1007) {
            showPlaying(message.what == 1005);
        }
        // Returning true tells the Handler the message was consumed.
        return true;
    }));

    private final ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of any other type is ignored and player stays null, so playback calls are
            // skipped.
            if (service instanceof PlayerService2.LocalBinder) {
                player = ((PlayerService2.LocalBinder) service).getService();
                // Registers playerState as the service's client so track state changes reach
                // showPlaying.
                player.setClientMessenger(playerState);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            player = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_card);
        steps = findViewById(R.id.view_card_steps);
        buttonSpace = findViewById(R.id.view_card_buttons);
        int[] ids = {R.id.view_card_button_1, R.id.view_card_button_2, R.id.view_card_button_3,
                R.id.view_card_button_4, R.id.view_card_button_5, R.id.view_card_button_6};
        for (int id : ids) {
            answerButtons.add(findViewById(id));
        }

        // ViewModelProvider returns the same CardViewModel after a configuration change, so the
        // controller and its running bundle outlive a recreated activity.
        viewModel = new ViewModelProvider(this).get(CardViewModel.class);
        String library = getIntent().getStringExtra("bundle");
        // Read before createController, so restored is true only when a controller already
        // existed, that is, when the activity is being recreated.
        viewModel.restored = viewModel.hasController();
        // A missing "bundle" extra passes a null pointer instead of a CardPointer.
        viewModel.createController(library != null ? new CardPointer(library, null, null) : null, null);
        // Finishing before bindService means no binding exists, which is why onDestroy unbinds
        // only when a controller is present.
        if (!viewModel.hasController()) {
            finish();
            return;
        }
        // Points the controller's UI calls at this activity; the same call in onResume renews it
        // after recreation.
        getCardData().setContext(this);
        // BIND_AUTO_CREATE creates the service if it is not running; playerConnection fills player
        // once it connects.
        bindService(new Intent(this, PlayerService2.class), playerConnection, Context.BIND_AUTO_CREATE);
        // The card's text follows a face chosen in the settings.
        AppSettings.FontSizes.getFontManager().observePreferences(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CardController controller = getCardData();
        if (controller != null) {
            controller.setContext(this);
            controller.resume();
        }
    }

    @Override
    protected void onDestroy() {
        CardController controller = getCardData();
        if (controller != null) {
            // The controller lives in the view model and may outlive this activity, so its context
            // is cleared to stop calls into a destroyed screen.
            controller.setContext(null);
        }
        // Mirrors onCreate: the service was bound only when a controller existed.
        if (viewModel != null && viewModel.hasController()) {
            unbindService(playerConnection);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_card, menu);
        return true;
    }

    /**
     * The play speed is chosen from PlaybackSpeed's rates; the setting stores 1 for the first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.view_card_speed) {
            return super.onOptionsItemSelected(item);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.view_card_speed)
                .setSingleChoiceItems(R.array.view_card_speeds, AppSettings.SettingsStore.getPlaySpeed() - 1, (dialog, which) -> {
                    // The rate at index which has ordinal which, so picking the third entry (which
                    // = 2) stores 3.
                    AppSettings.SettingsStore.setPlaySpeed(PlaybackSpeed.values()[which].ordinal() + 1);
                    dialog.dismiss();
                })
                .show();
        return true;
    }

    /**
     * The menu card keeps its scroll position while the bundle goes on to another card.
     */
    private void saveScrollState() {
        // Only a CardListFragment has a layout state worth keeping; other fragments are skipped.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.view_card_container);
        CardController controller = getCardData();
        if (fragment instanceof CardListFragment && controller != null && controller.getCurrentDocument() != null) {
            FlowRunner runner = controller.getCurrentDocument();
            // The key joins the section and card ids; getScrollState later reads the state back
            // under the same key.
            String key = CardPointer.combineIds(runner.getSection(), runner.getCurrentCard());
            Parcelable state = ((CardListFragment) fragment).getLayoutState();
            if (key != null && state != null) {
                viewModel.getParcelableState().put(key, state);
            }
        }
    }

    private void showFragment(Fragment fragment) {
        // The outgoing fragment's scroll state is saved before it is removed or replaced, while it
        // is still in the container.
        saveScrollState();
        if (fragment == null) {
            Fragment old = getSupportFragmentManager().findFragmentById(R.id.view_card_container);
            if (old != null) {
                // The loss-tolerant commit lets a removal go through even when it arrives after
                // the activity's state was saved.
                getSupportFragmentManager().beginTransaction().remove(old).commitAllowingStateLoss();
            }
        } else {
            // commitNow attaches the new fragment at once, so code that runs right after, such as
            // refreshButtons in onCardAdded, finds it in place.
            getSupportFragmentManager().beginTransaction().replace(R.id.view_card_container, fragment).commitNowAllowingStateLoss();
        }
    }

    /**
     * Rebinds the answer buttons when their set changed, then shows only the available ones of
     * the current set.
     */
    private void refreshButtons() {
        CardController controller = getCardData();
        AnswerButtons buttons = controller != null ? controller.getRenderer() : null;
        if (buttons == null) {
            return;
        }
        // bindButtons gets the version this screen last bound and returns the new one, or -1 when
        // it changed nothing.
        long version = buttons.bindButtons(this, buttonSpace, answerButtons, buttonsVersion);
        if (version != -1L) {
            buttonsVersion = version;
        }
        for (Button b : answerButtons) {
            // The tag holds the ChatAction bound to the button; a button without one keeps its
            // current visibility.
            Object tag = b.getTag(R.id.tag_button_base);
            if (tag instanceof ChatAction) {
                // A button shows only if its action is in the current answer set and is available
                // now; otherwise it is removed from the layout with GONE.
                b.setVisibility(buttons.getAnswers().contains(tag) && ((ChatAction) tag).isAvailable() ? View.VISIBLE : View.GONE);
            }
        }
    }

    // region FragmentHost
    @Override
    public CardController getCardData() {
        // Null while viewModel is unset, and whenever the view model holds no controller.
        return viewModel != null ? viewModel.getController() : null;
    }

    @Override
    public void showCard(DragArea card) {
        // A null card means no step bar to show, so it is hidden.
        if (card == null) {
            steps.setVisibility(View.GONE);
            return;
        }
        // For example, a total of 5 and a current step of 3 fills three fifths of the bar.
        steps.setMax(card.getTotalSteps());
        steps.setProgress(card.getCurrentStep());
        // A colour is applied only when the card gives one; a missing colour keeps the tint
        // already on the bar.
        if (card.getOnColor() != null) {
            steps.setProgressTintList(ColorStateList.valueOf(card.getOnColor()));
        }
        if (card.getOffColor() != null) {
            steps.setProgressBackgroundTintList(ColorStateList.valueOf(card.getOffColor()));
        }
        steps.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(String message) {
        setTitle(message);
    }

    @Override
    public Parcelable getScrollState(String key) {
        // A null key gives null; otherwise the state saved by saveScrollState under that key, if
        // any.
        return key != null ? viewModel.getParcelableState().get(key) : null;
    }

    @Override
    public void requestPermission(String permission) {
        // Asks for the one permission with request code 1.
        ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
    }
    // endregion

    @Override
    public void onCardDragEnded() {
        CardController controller = getCardData();
        if (controller != null && controller.getRenderer() != null) {
            // Availability is recomputed before the buttons are refreshed, so visibility follows
            // the state left by the drag.
            controller.getRenderer().refreshAvailability();
        }
        refreshButtons();
    }

    // region ActivityCallbacks
    @Override
    public void onBannerAction(Action action) {
        // Only ShowDialogAction opens an alert; any other banner action just refreshes the
        // buttons.
        if (action instanceof ShowDialogAction) {
            ShowDialogAction dialog = (ShowDialogAction) action;
            new AlertDialog.Builder(this)
                    .setTitle(dialog.getTitle())
                    .setMessage(dialog.getMessage())
                    .setPositiveButton(R.string.dialogs_ok, null)
                    .show();
        } else {
            refreshButtons();
        }
    }

    @Override
    public void onButtonClicked(Button button, ChatAction action) {
        CardController controller = getCardData();
        // The Leitner flow starts here, and the action still goes on to the controller afterwards.
        if (action instanceof AddToBoxAction) {
            addToBox();
        }
        if (controller != null) {
            controller.onButtonClick(action);
        }
    }

    /**
     * A card has started: its fragment replaces the one shown.
     */
    @Override
    public void onCardAdded(FlowRunner card) {
        // When there is no current card, the fragment shown stays, but the buttons are still
        // refreshed.
        Card current = card.getCurrentCard();
        if (current != null) {
            showFragment(FragmentFactory.createFragment(current));
        }
        refreshButtons();
    }

    @Override
    public void onCardRemoved(FlowRunner card) {
        showFragment(null);
    }

    @Override
    public void onCardSelected(FlowRunner card) {
        // Selecting a card rebuilds its fragment just as adding one does.
        onCardAdded(card);
    }

    @Override
    public void onCardUpdated(FlowRunner card) {
        // An update also builds a fresh fragment for the current card.
        onCardAdded(card);
    }

    @Override
    public void onDialogShown(LooperTask task) {
        refreshButtons();
    }

    @Override
    public void onEmptyState() {
        // Clears the container and hides the step bar.
        showFragment(null);
        showCard(null);
    }

    /**
     * show-checked: a right answer plays the correct sound, a wrong one the error sound.
     */
    @Override
    public void onLoadingChanged(Boolean signal) {
        // A null signal plays no sound.
        if (signal != null) {
            SoundHelper.playSound(signal ? AppSettings.SoundEffects.CORRECT_SOUND : AppSettings.SoundEffects.WRONG_SOUND, this);
        }
    }

    /**
     * The bundle needs a newer player than this one.
     */
    @Override
    public void onMessage(Bundle2 bundle) {
        Toast.makeText(this, R.string.view_card_needs_update, Toast.LENGTH_LONG).show();
    }

    /**
     * highlight / remove-highlight: the tagged text is pinned among the card's active names, which
     * its text views highlight.
     */
    @Override
    public void onNavigate(HighlightAction action) {
        CardController controller = getCardData();
        // The active names come from the current document's availability; with no controller
        // nothing is pinned, but the buttons are still refreshed.
        ActionAvailability names = controller != null ? controller.getCurrentDocument().getAvailability() : null;
        if (names != null && action.getTag() != null) {
            if (action.getMode() == HighlightAction.HighlightMode.ADD) {
                names.pin(action.getTag());
            } else {
                names.unpin(action.getTag());
            }
        }
        refreshButtons();
    }

    /**
     * The play answer button reads pause while the sound plays, and play once it stops or completes.
     */
    private void showPlaying(boolean playing) {
        AnswerButtons buttons = getCardData() != null ? getCardData().getRenderer() : null;
        // The play button is found by its name "play"; when the answers hold no PlayAction under
        // that name, nothing changes.
        ChatAction play = buttons != null ? buttons.getAnswers().findByName("play") : null;
        if (play instanceof PlayAction) {
            ((PlayAction) play).setPlaying(playing);
            // Marks the answer set as changed so the refresh that follows rebinds the button with
            // its new state.
            buttons.getAnswers().updateVersion();
            refreshButtons();
        }
    }

    @Override
    public void onPaymentResult(SoundAsset amount, StopSoundAction asset) {
        // The button goes back to play even when no player is bound.
        if (player != null) {
            player.stopPlayback();
        }
        showPlaying(false);
    }

    @Override
    public void onPurchaseResult(SoundAsset asset, PlaySoundAction alignment) {
        if (player != null) {
            // A missing start point plays from 0.
            Integer from = alignment.getFrom();
            player.startPlayback(null, asset.getBasePath(), asset.getValue(), from != null ? from : 0, true, asset.getRange());
            // The button shows pause only when a player was bound to start the sound.
            showPlaying(true);
        }
    }

    @Override
    public void onRefresh() {
        CardController controller = getCardData();
        // Shows the current document's card again, the same way a newly added card is shown.
        if (controller != null && controller.getCurrentDocument() != null) {
            onCardAdded(controller.getCurrentDocument());
        }
    }

    @Override
    public void onRetry() {
        Toast.makeText(this, R.string.view_card_flow_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSettingsChanged(WaitAction action) {
        refreshButtons();
    }

    @Override
    public void onSettingsSaved(WaitAction action) {
        refreshButtons();
    }

    @Override
    public void onSheetClosed(DocumentLoader.LoadResult result, DocumentLoader loader) {
    }

    /**
     * The bundle could not be read (XML_ERROR) or found (RESOURCE_ERROR).
     */
    @Override
    public void onSheetOpened(DocumentLoader.LoadResult result, DocumentLoader loader) {
        // The result and loader are not looked at; every failure shows the same toast.
        Toast.makeText(this, R.string.view_card_load_error, Toast.LENGTH_LONG).show();
    }
    // endregion

    /**
     * addtobox: the card's checked words go to a box that the user chooses from the Leitner app's.
     */
    private void addToBox() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.view_card_container);
        // Only a CardFragment can build an answer; any other fragment, or an empty answer, shows
        // the nothing-selected snackbar.
        TabList answer = fragment instanceof CardFragment ? ((CardFragment) fragment).buildAnswer() : null;
        if (answer == null || !answer.hasItems()) {
            new LeitnerDialogs(this).showNothingSelectedSnackbar(findViewById(R.id.view_card_container));
            return;
        }
        // Both values are kept in fields because the deck list comes back later through
        // onDecksLoaded or another DecksListener call.
        boxCards = answer;
        boxCard = getCardData().getCurrentDocument().getCurrentCard();
        // The query reports back through this activity's DecksListener methods.
        new DeckListQuery(this, viewModel, this);
    }

    /**
     * The word popup's dictionary item.
     */
    public void lookUp(String word, Language language) {
        // Each lookup replaces the previous one, so the result callbacks and onInstall use the
        // language of the latest word.
        lookup = new DictionaryLookup(this, viewModel, word, this, language);
    }

    private void showSnackbar(String text) {
        SnackbarHelper.makeStyledSnackbar(findViewById(R.id.view_card_container), text, Snackbar.LENGTH_LONG).show();
    }

    // region DictionaryCallback
    @Override
    public void onResults(String query, List<DictionaryLookup.DictionaryEntry> results) {
        // The dialog is titled with the queried word and the language of the pending lookup.
        DictionaryDialog.create(this).setMeanings(results).setDictionary(lookup.getLanguage()).setWord(query).show();
    }

    @Override
    public void onCursorFailed() {
        showSnackbar(getString(R.string.dic_error));
    }

    @Override
    public void onNotFound(String query) {
        showSnackbar(getString(R.string.dic_not_found, query));
    }

    @Override
    public void onDicError() {
        // A dictionary error gets the same snackbar as a failed cursor.
        onCursorFailed();
    }

    @Override
    public void onAppNotFound() {
        new DictionaryNotInstalledDialog(this).setListener(this).showNotInstalled();
    }

    @Override
    public void onLanguageUnsupported(Language language) {
        new DictionaryUpdateDialog(this, language).setListener(this).showNeedUpdate();
    }

    /**
     * The not-installed and the update dialogs' answer: the dictionary's page in the market.
     */
    @Override
    public void onInstall() {
        // The market page is found by the language code of the last lookup in the packageNames
        // map.
        AppContext.openMarket(this, DictionaryLookup.packageNames.get(lookup.getLanguage().getCode()));
    }
    // endregion

    // region DecksListener, LeitnerListener
    @Override
    public void onLeitnerMissing() {
        new LeitnerDialogs(this).setListener(this).showNotInstalledDialog();
    }

    @Override
    public void onNoDecks() {
        new LeitnerDialogs(this).showInstallPrompt();
    }

    @Override
    public void onDecksLoaded(List<DeckListQuery.Deck> decks) {
        // The dialog is given the number of saved words as its position.
        new LeitnerDialogs(this).setWords(decks).setPosition(boxCards.size()).setListener(this).showAddToLeitnerDialog();
    }

    @Override
    public void onWordChosen(DeckListQuery.Deck deck) {
        // Counts only the adds that did not return -1; for example, five words with one failed add
        // report 4.
        int added = 0;
        for (ArrayElement card : boxCards.getItems()) {
            if (LeitnerConnection.addCard(getContentResolver(), card, deck.id, boxCard) != -1) {
                added++;
            }
        }
        // The snackbar reports how many words went into the chosen deck.
        new LeitnerDialogs(this).showAddedSnackbar(added, findViewById(R.id.view_card_container));
    }

    @Override
    public void onDone() {
        // Opens the market page of the Leitner app by its package name.
        AppContext.openMarket(this, "ir.sybevio.leitner");
    }
    // endregion
}
