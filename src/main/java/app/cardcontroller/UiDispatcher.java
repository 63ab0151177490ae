package app.cardcontroller;

import android.app.Activity;
import android.os.Looper;

import app.action.Action;
import app.action.HighlightAction;
import app.action.PlaySoundAction;
import app.action.StopSoundAction;
import app.action.WaitAction;
import app.resources2.ActivityCallbacks;
import app.util.LogHelper;

import action.Bundle2;
import action.SoundAsset;

import navigation.FlowRunner;

/**
 * Each post method resolves the activity through controller.getActivity(), which blocks until a
 * context is set. It then runs the handler later on the UI thread.
 */
public class UiDispatcher {
    public static void postEvent(CardController controller, Action event) {
        ActivityCallbacks activity = getViewCard(controller);
        if (activity == null) {
            return;
        }

        // The event is captured by the lambda and read when the UI thread runs it. It should not
        // be changed after posting.
        activity.runOnUiThread(() -> showEvent(activity, event));
    }

    public static void postMessage(CardController controller, HighlightAction message) {
        ActivityCallbacks activity = getViewCard(controller);
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> showNotice(activity, message));
    }

    public static void postFlag(CardController controller, Boolean flag) {
        ActivityCallbacks activity = getViewCard(controller);
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> showFlag(activity, flag));
    }

    public static void postRefresh(CardController controller) {
        ActivityCallbacks activity = getViewCard(controller);
        if (activity == null) {
            return;
        }

        // postRefresh maps to onRefresh, while postRefreshView maps to onRetry.
        activity.runOnUiThread(() -> activity.onRefresh());
    }

    public static void postItem(CardController controller, WaitAction item) {
        ActivityCallbacks activity = getViewCard(controller);
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> showItem(activity, item));
    }

    public static void postItemUpdate(CardController controller, WaitAction item) {
        ActivityCallbacks activity = getViewCard(controller);
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> updateItem(activity, item));
    }

    public static void postDocument(CardController controller, FlowRunner doc) {
        ActivityCallbacks activity = getViewCard(controller);
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> showDocumentPage(activity, doc));
    }

    public static void postDocumentChanged(CardController controller, FlowRunner doc) {
        ActivityCallbacks activity = getViewCard(controller);
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> updateDocument(activity, doc));
    }

    public static void postDocumentRemoved(CardController controller, FlowRunner doc) {
        ActivityCallbacks activity = getViewCard(controller);
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> removeDocument(activity, doc));
    }

    /**
     * The activity is passed in and must be non-null. Only LOADED, XML_ERROR and RESOURCE_ERROR
     * post anything; any other result is dropped.
     */
    public static void postLoadResult(ActivityCallbacks activity, DocumentLoader.LoadResult result, DocumentLoader loader) {
        switch (result) {
            case LOADED:
                activity.runOnUiThread(() -> showLoadResult(activity, result, loader));
                break;

            case XML_ERROR:
            case RESOURCE_ERROR:
                activity.runOnUiThread(() -> showLoadError(activity, result, loader));
                break;
        }
    }

    public static void postBundle(CardController controller, LooperTask bundle) {
        ActivityCallbacks activity = getViewCard(controller);
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> showBundle(activity, bundle));
    }

    public static void postDocumentShown(CardController controller, FlowRunner doc) {
        ActivityCallbacks activity = getViewCard(controller);
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> showDocument(activity, doc));
    }

    public static void postCallback(CardController controller, SoundAsset callback, PlaySoundAction args) {
        // Null arguments return before the activity lookup, so they never wait on a context.
        if (callback == null || args == null) {
            return;
        }
        ActivityCallbacks activity = getViewCard(controller);
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> showPair(activity, callback, args));
    }

    public static void postCallbackPair(CardController controller, SoundAsset eventName, StopSoundAction args) {
        // The host stops whatever plays, so a stop needs no asset of the card.
        if (args == null) {
            return;
        }
        ActivityCallbacks activity = getViewCard(controller);
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> showCallbackPair(activity, eventName, args));
    }

    public static void postRefreshView(CardController controller) {
        ActivityCallbacks activity = getViewCard(controller);
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> activity.onRetry());
    }

    /**
     * The activity must implement ActivityCallbacks, or the cast throws.
     */
    public static ActivityCallbacks getViewCard(CardController controller) {
        // Logs the calling and main threads, since callers run on background threads as well as
        // the UI thread.
        LogHelper.verbose("MessageSender", "current thread is " + Thread.currentThread().toString() + " Main Thread is " + Looper.getMainLooper().getThread().toString());

        Activity activity = controller.getActivity();
        return (ActivityCallbacks) activity;
    }

    private static void showEvent(ActivityCallbacks activity, Action event) {
        activity.onBannerAction(event);
    }

    private static void showNotice(ActivityCallbacks activity, HighlightAction message) {
        activity.onNavigate(message);
    }

    private static void showFlag(ActivityCallbacks activity, Boolean flag) {
        activity.onLoadingChanged(flag);
    }

    private static void showItem(ActivityCallbacks activity, WaitAction item) {
        activity.onSettingsChanged(item);
    }

    private static void updateItem(ActivityCallbacks activity, WaitAction item) {
        activity.onSettingsSaved(item);
    }

    private static void showDocumentPage(ActivityCallbacks activity, FlowRunner doc) {
        activity.onCardAdded(doc);
    }

    private static void updateDocument(ActivityCallbacks activity, FlowRunner doc) {
        activity.onCardSelected(doc);
    }

    private static void removeDocument(ActivityCallbacks activity, FlowRunner doc) {
        activity.onCardRemoved(doc);
    }

    /**
     * A successful load is delivered through onSheetClosed, and errors through onSheetOpened.
     */
    private static void showLoadResult(ActivityCallbacks activity, DocumentLoader.LoadResult result, DocumentLoader loader) {
        activity.onSheetClosed(result, loader);
    }

    private static void showLoadError(ActivityCallbacks activity, DocumentLoader.LoadResult result, DocumentLoader loader) {
        activity.onSheetOpened(result, loader);
    }

    private static void showBundle(ActivityCallbacks activity, LooperTask bundle) {
        activity.onDialogShown(bundle);
    }

    private static void showLoadedData(ActivityCallbacks activity, Bundle2 data) {
        activity.onMessage(data);
    }

    private static void showDocument(ActivityCallbacks activity, FlowRunner doc) {
        activity.onCardUpdated(doc);
    }

    private static void showPair(ActivityCallbacks activity, SoundAsset key, PlaySoundAction args) {
        activity.onPurchaseResult(key, args);
    }

    private static void showCallbackPair(ActivityCallbacks activity, SoundAsset eventName, StopSoundAction args) {
        activity.onPaymentResult(eventName, args);
    }

    /**
     * showData and refreshView take the activity directly with no blocking lookup. Callers pass
     * what getActivity() returned.
     */
    public static void showData(ActivityCallbacks activity, Bundle2 data) {
        activity.runOnUiThread(() -> showLoadedData(activity, data));
    }

    public static void refreshView(ActivityCallbacks activity) {
        activity.runOnUiThread(() -> activity.onEmptyState());
    }
}
