package app.resources2;

import app.action.Action;
import actions.Alignment;
import app.action.HighlightAction;
import app.action.SoundElement;
import app.action.WaitAction;

import app.cardcontroller.DocumentLoader;
import app.cardcontroller.LooperTask;

import action.Bundle2;
import action.SoundAsset;

import navigation.FlowRunner;

/**
 * Events delivered to the hosting screen. runOnUiThread lets a caller hand a Runnable to the
 * implementer for the UI thread.
 */
public interface ActivityCallbacks {
	void onBannerAction(Action action);

	void onCardAdded(FlowRunner card);

	void onCardRemoved(FlowRunner card);

	void onCardSelected(FlowRunner card);

	void onCardUpdated(FlowRunner card);

	void onDialogShown(LooperTask task);

	void onEmptyState();

	void onLoadingChanged(Boolean signal);

	void onMessage(Bundle2 bundle);

	void onNavigate(HighlightAction action);

	void onPaymentResult(SoundAsset amount, SoundElement asset);

	void onPurchaseResult(SoundAsset asset, Alignment alignment);
	void onRefresh();

	void onRetry();

	void onSettingsChanged(WaitAction action);

	void onSettingsSaved(WaitAction action);

	void onSheetClosed(DocumentLoader.LoadResult result, DocumentLoader loader);

	void onSheetOpened(DocumentLoader.LoadResult result, DocumentLoader loader);

	void runOnUiThread(Runnable action);
}
