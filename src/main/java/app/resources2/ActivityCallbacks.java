/*
 * Callback interface through which an implementer is told about banner actions, answer-button
 * clicks, card add, remove, select and update, dialogs, loading changes, messages, navigation,
 * payment and purchase results, refresh, retry, settings changes and sheet open or close, and
 * through which callers can hand it work to run.
 */
package app.resources2;

import app.action.Action;
import app.action.HighlightAction;
import app.action.PlaySoundAction;
import app.action.StopSoundAction;
import app.action.WaitAction;

import app.cardcontroller.DocumentLoader;
import app.cardcontroller.LooperTask;

import action.Bundle2;
import android.widget.Button;
import chat.actions.ChatAction;
import action.SoundAsset;

import navigation.FlowRunner;

public interface ActivityCallbacks {
	void onBannerAction(Action action);

	/**
	 * An answer button was clicked (ui.typeface.FontClickListener).
	 */
	void onButtonClicked(Button button, ChatAction action);

	void onCardAdded(FlowRunner card);

	void onCardRemoved(FlowRunner card);

	void onCardSelected(FlowRunner card);

	void onCardUpdated(FlowRunner card);

	void onDialogShown(LooperTask task);

	void onEmptyState();

	/**
	 * The flag is a boxed Boolean, so implementers should expect null as well as true and false.
	 */
	void onLoadingChanged(Boolean signal);

	void onMessage(Bundle2 bundle);

	void onNavigate(HighlightAction action);

	void onPaymentResult(SoundAsset amount, StopSoundAction asset);

	void onPurchaseResult(SoundAsset asset, PlaySoundAction alignment);
	void onRefresh();

	void onRetry();

	void onSettingsChanged(WaitAction action);

	void onSettingsSaved(WaitAction action);

	void onSheetClosed(DocumentLoader.LoadResult result, DocumentLoader loader);

	void onSheetOpened(DocumentLoader.LoadResult result, DocumentLoader loader);

	/**
	 * Callers hand the implementer a Runnable to run, so code reached from these callbacks does
	 * not need to know which thread it is on.
	 */
	void runOnUiThread(Runnable action);
}
