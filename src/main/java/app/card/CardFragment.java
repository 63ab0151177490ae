/*
 * Renders a card screen from the host's current document and keeps the user's answers saved as
 * they change. onCreateView binds the host and fills a CardViewModel, keyed by the card id, with
 * the presenter, availability object and event queue. It then builds the views through
 * ViewTreeBuilder and wires a DragDropBinder to the global drag area. Drag ends and every event
 * from the queue both go through onDragEnded, which submits answers and refreshes the debug text
 * view. buildAnswer turns the checked checkboxes of the drag list into a TabList of elements.
 */
package app.card;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import app.dragdrop.DragDropBinder;
import app.dragdrop.DragEndListener;
import app.profiling.Trace;
import app.registry.PluginList;
import app.registry.TabList;
import app.ui.builder.BaseCardFragment;
import app.ui.builder.CardSource;
import app.ui.builder.ViewTreeBuilder;
import app.util.LogHelper;
import app.util.StringUtils;
import app.view.CheckBoxElement;
import app.view.TextItem;
import app.view.UniversalView;

import cardhost.FragmentHost;

import elements.ArrayElement;

import ir.sybevio.root.R;
import ir.sybevio.root.customviews.recorder.RecorderEx;

import java.util.HashMap;
import java.util.Iterator;

import layout2.Element;

import livedata.events.SingleLiveEvent;

import quiz.answer.AnswerRecorder;
import quiz.screen.QuizPresenter;

public class CardFragment extends BaseCardFragment implements DragEndListener, RecorderEx.RecorderListener, CardSource {


    /**
     * Debug text view taken from the card in onCreateView; until the view tree is built it stays
     * null, which turns updateDebugInfo off.
     */
    private TextItem cardRenderer;

    private PluginList elementLookup;
    private CardViewModel viewModel;
    private HashMap<UniversalView, View> viewMap;
    private DragDropBinder dragListener;
    private String cardId;
    /**
     * Last debug string written; starting at null makes the first updateDebugInfo call always
     * write.
     */
    private String lastDebugText = null;

    /**
     * Stores the interface name and card id as arguments; onCreateView reads card_id back to key
     * the ViewModel.
     */
    public static CardFragment newInstance(String name, String id) {
        CardFragment fragment = new CardFragment();
        Bundle args = new Bundle();
        args.putString("card_interface", name);
        args.putString("card_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rewrites the debug text and saves a document snapshot only when the debug state's text
     * changed, so repeated refreshes with the same state cost one string compare. Any exception is
     * printed and swallowed, so debug output never stops the calling update.
     */
    private void updateDebugInfo() {
        try {
            //debug info
            if (cardRenderer != null && cardData != null) {
                String newText = cardData.getCurrentDocument().getDebugState().toString();

                if (!newText.equals(lastDebugText)) {
                    lastDebugText = newText;
                    cardRenderer.setText("[1 size=\"xs\"]DEBUG:" + newText + "[/1]");
                    cardRenderer.saveImage(cardData.getCurrentDocument().getSnapshot());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null when the card, its drag list or the element lookup is missing, and otherwise a
     * list built from checked checkboxes only. A checkbox's relation names an element in the
     * lookup. ArrayElements are added as they are, while other elements feed the front, back or
     * audio text by their own relation, and any other relation is ignored.
     */
    public TabList buildAnswer() {
        String audioText = "";
        StringBuilder frontText = new StringBuilder();
        StringBuilder backText = new StringBuilder();
        TabList result = null;
        if (this.viewModel.card != null && this.viewModel.card.getDragList()!=null && elementLookup!=null) {
            result = new TabList();
            Iterator<UniversalView> views = this.viewModel.card.getDragList().getItems().iterator();
            while (views.hasNext()) {
                UniversalView view = views.next();
                if (view instanceof CheckBoxElement) {
                    CheckBoxElement checkbox = (CheckBoxElement) view;
                    if(checkbox.isCheckedTrue()) {
                        String id = view.getRelation();
                        if (!StringUtils.isEmpty(id))
                        {
                            Element element = elementLookup.get(id);
                            if (element != null) {
                                if (element instanceof ArrayElement) {
                                    result.add((ArrayElement) element);
                                } else {
                                    switch (element.getRelation()) {
                                        // Several checked front or back elements concatenate with
                                        // no separator between them; for audio the last one seen
                                        // wins.
                                        case "*front":

                                            frontText.append(element.getText());

                                            break;
                                        case "*back":
                                            backText.append(element.getText());

                                            break;

                                        case "*audio":

                                            audioText = element.getText();

                                            break;

                                    }
                                }
                            }

                        }
                    }

                }
            }
            // A combined entry is added only when both sides have text. Example: front "cat", back
            // "gato" and empty audio give "cat|gato"; with audio "a.mp3" the result is
            // "cat|gato|a.mp3". The +2 in the capacity covers the two separators.
            if (frontText.length() > 0 && backText.length() > 0) {
                StringBuilder builder = new StringBuilder(frontText.length() + backText.length() + (audioText!=null ? audioText.length() : 0) + 2);
                builder.append(frontText);
                builder.append("|");
                builder.append(backText);
                if(StringUtils.isNotEmpty(audioText)) {
                    builder.append("|");
                    builder.append(audioText);
                }
                result.add(new ArrayElement(null,builder.toString()));
            }
        }

        return result;

    }

    @Override
    public QuizPresenter getCard() {
        return viewModel.card;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onRecordFinished(String audioFilename) {

    }

    /**
     * Submits answers through the document's AnswerRecorder before refreshing the debug text and
     * handing off to the base class; a missing cardData or recorder just skips submitting.
     */
    @Override
    public void onDragEnded() {
        LogHelper.verbose("CLIVE", "saveAnswers();");
        if (cardData != null) {
            AnswerRecorder settings = cardData.getSettings();
            if (settings != null) {
                settings.submitAnswers();
            }
        }
        updateDebugInfo();
        super.onDragEnded();
    }

    @Override
    public void updateViews() {
        super.updateViews();
        updateDebugInfo();
    }

    /**
     * Each event from the document's queue is handled exactly like a drag end, so answers are
     * resubmitted whatever the event's value.
     */
    private void onCardChanged(Object value) {
        onDragEnded();
    }

    @Override
    public void requestRecordPermission() {
        FragmentHost activity = getCardHost();
        if (activity != null) {
            activity.requestPermission(Manifest.permission.RECORD_AUDIO);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.verboseFor(this, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_universal, container, false);
        if (getArguments() != null) {
            cardId = getArguments().getString("card_id");
        }
        // Keying by card id gives each card its own ViewModel instance under this fragment;
        // without an id the default key is used. Failures are printed and leave viewModel null.
        try {
            viewModel = StringUtils.isNotEmpty(cardId) ? new ViewModelProvider(this).get(cardId, CardViewModel.class) : new ViewModelProvider(this).get(CardViewModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Binding the host is what supplies cardData when the fragment has none yet.
        if (this.cardData == null) {
            bindHost(getActivity());
        }
        // Cached ViewModel values are reused, so after recreation the same presenter and queue
        // come back instead of being read from the document again.
        if (this.cardData != null && this.cardData.isLoaded()) {
            if (viewModel.card == null) {
                viewModel.card = this.cardData.getCurrentDocument().getCardDisplay();
            }
            // Without a presenter the inflated layout is returned empty.
            if (viewModel.card == null) {
                return view;
            }

            if (viewModel.renderer == null) {
                viewModel.renderer = this.cardData.getCurrentDocument().getAvailability();
            }
            if (viewModel.dataLive == null) {
                viewModel.dataLive = this.cardData.getEventQueue();

            }

            SingleLiveEvent<Object> data = viewModel.dataLive;
            if (data != null) {
                // Observing with the view's lifecycle owner drops the observer when the view is
                // destroyed, so a rebuilt view registers exactly one.
                data.observe(this.getViewLifecycleOwner(), value -> onCardChanged(value));
            }

            // The question set is the lookup that buildAnswer resolves checkbox relations against.
            elementLookup = viewModel.card.getQuestionSet();


            if (this.cardData != null && this.cardData.isLoaded()) {
                QuizPresenter card = viewModel.card;
                if (card == null) {
                    return view;
                }

                ViewTreeBuilder builder = new ViewTreeBuilder(inflater, (ViewGroup) view, this, card, cardData);

                Trace timer = new Trace("ContentInflater").start();
                // init must run before the getters below, which read the results it built; the
                // Trace measures only this inflation.
                builder.init(this);
                timer.stop();

                presenter = builder.getStyleApplier();
                list = builder.getImageLoader();
                callback = builder.getExtraApplier();
                viewMap = builder.getViewsByNode();
                View dropListener = view.findViewById(R.id.global_drag_listener);

                dragListener = new DragDropBinder(dropListener, this);
                showMessage(card.getTitle());
                sendToHost(card.getDragArea());
                // The debug view is set before updateViews so that its first call already fills in
                // the debug text.
                cardRenderer = card.getDebugView();
                refreshList();
                updateViews();
            }
        }
        return view;
    }

}
