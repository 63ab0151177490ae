/*
 * Activity that stands in for the card screen in CardEngineTest. It records the name of each card
 * shown, the latest open or close load result, and a count of waits. All other callbacks do
 * nothing. The fields are filled by callbacks and read by the polling test thread.
 */
package app.cardcontroller;

import android.app.Activity;
import android.widget.Button;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import action.Bundle2;
import action.SoundAsset;
import app.action.Action;
import app.action.HighlightAction;
import app.action.PlaySoundAction;
import app.action.StopSoundAction;
import app.action.WaitAction;
import app.resources2.ActivityCallbacks;
import chat.actions.ChatAction;
import navigation.FlowRunner;

/**
 * Test host: records the cards the engine shows, its load result and its waits.
 */
public class TestCardHost extends Activity implements ActivityCallbacks {
    /**
     * Written from callbacks and read while the test polls; a copy-on-write list lets the test
     * read it without locking.
     */
    final List<String> cards = new CopyOnWriteArrayList<>();
    /**
     * Volatile so the polling thread sees the value the callback set.
     */
    volatile DocumentLoader.LoadResult loadResult;
    volatile int waits;

    /**
     * Records the source name of the card the runner shows, such as "intro/welcome".
     */
    @Override public void onCardAdded(FlowRunner card) { cards.add(card.getCurrentCard().getSourceName()); }
    @Override public void onSheetClosed(DocumentLoader.LoadResult result, DocumentLoader loader) { loadResult = result; }
    /**
     * Opening and closing both set the same field, so it holds whichever result came last.
     */
    @Override public void onSheetOpened(DocumentLoader.LoadResult result, DocumentLoader loader) { loadResult = result; }
    /**
     * Each wait the engine starts counts once; tests wait for a value above zero.
     */
    @Override public void onSettingsChanged(WaitAction action) { waits++; }

    @Override public void onBannerAction(Action action) {}
    @Override public void onButtonClicked(Button button, ChatAction action) {}
    @Override public void onCardRemoved(FlowRunner card) {}
    @Override public void onCardSelected(FlowRunner card) {}
    @Override public void onCardUpdated(FlowRunner card) {}
    @Override public void onDialogShown(LooperTask task) {}
    @Override public void onEmptyState() {}
    @Override public void onLoadingChanged(Boolean signal) {}
    @Override public void onMessage(Bundle2 bundle) {}
    @Override public void onNavigate(HighlightAction action) {}
    @Override public void onPaymentResult(SoundAsset amount, StopSoundAction asset) {}
    @Override public void onPurchaseResult(SoundAsset asset, PlaySoundAction alignment) {}
    @Override public void onRefresh() {}
    @Override public void onRetry() {}
    @Override public void onSettingsSaved(WaitAction action) {}
}
