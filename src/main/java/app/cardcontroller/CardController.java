/*
 * Loads a card bundle on a background AsyncTask, then runs its flow on a looper thread and feeds
 * user input to that looper as queued actions. The document, looper, looper thread and load task
 * are static, so all instances share them. A new load cancels the pending task and, once the
 * bundle is loaded, unloads the running looper before starting a new one. UI work goes through
 * UiDispatcher, which waits in getActivity until setContext has supplied a live context.
 */
package app.cardcontroller;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import action.Bundle2;

import app.event.ActionEvent;
import app.event.EventType;
import app.event.action.QueueActionEvent;
import app.pack.PackDataSource;
import app.resources2.ActivityCallbacks;
import app.util.AppContext;
import app.util.LogHelper;
import app.util.StringUtils;

import cache.request.MemoryCache;
import cache.request.ResourceRequest;
import cache.source.RemoteUrlSource;

import chat.actions.ChatAction;

import ir.sybevio.root.ViewModelPackage.CardPointer;

import java.io.IOException;
import java.lang.ref.WeakReference;

import layout2.ElementSource;

import livedata.events.SingleLiveEvent;

import navigation.AnswerButtons;
import navigation.FlowRunner;

import quiz.answer.AnswerRecorder;

public class CardController {
    /**
     * Static state shared by every instance, so a load started by any controller replaces the
     * document and looper the others see.
     */
    private static LooperTask looper;
    private static Thread loaderThread;
    private static FlowRunner currentDocument;
    private static BundleLoadTask loadTask;
    /**
     * Monitor for contextRef: getActivity waits on it and setContext notifies it.
     */
    private final Object lock = new Object();
    /**
     * Passed to RemoteUrlSource in loadCard and to the loaded bundle through setData.
     */
    private final byte[] data;
    private final SingleLiveEvent<Object> eventQueue;
    private WeakReference<Context> contextRef = null;
    /**
     * Cleared when a load task starts and set once its looper has started; resume reads it to
     * decide whether to restart the looper.
     */
    private boolean loaded;

    public CardController(CardPointer bundlePath, byte[] data) {
        eventQueue = new SingleLiveEvent<>();
        // Stores a reference to null, so getActivity keeps waiting until a real context is set.
        setContext(null);
        this.data = data;
        loaded = false;
        // Must come after data is assigned, since loadCard hands data to RemoteUrlSource.
        loadCard(bundlePath);
    }

    private synchronized void startLooper() {
        LogHelper.verbose("LIBERLOG_Controller", "Create new Looper");
        // Starts only when both statics are null. If either is still set, the call does nothing,
        // so unload() must clear both first. The load task and resume() may call it at once, so
        // one call runs at a time and only one looper runs the document.
        if (looper == null && loaderThread == null) {
            looper = new LooperTask(this, currentDocument);
            loaderThread = new Thread(looper);
            loaderThread.start();
        }
    }

    public AnswerButtons getRenderer() {
        // Null when no looper is running, such as before the first load finishes or after unload;
        // getSettings has the same case.
        if (getLooper() != null) {
            return getLooper().getAnswerButtons();
        }
        return null;
    }

    /**
     * Blocks the calling thread until a context is set and not yet garbage-collected; because the
     * reference is weak, a collected activity means waiting for the next setContext.
     */
    public Activity getActivity() {
        Context context = null;
        boolean interrupted = false;

        //create a monitor through a sync blocked section
        synchronized (lock) {
            do {
                if (contextRef != null) {
                    context = contextRef.get();
                }

                //if context is empty, wait until setContext notifies the lock
                if (context == null) {
                    try {
                        LogHelper.verbose("LIBERLOG_Controller", "wait for context");
                        lock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt does not end the wait; it is recorded and re-raised after
                        // the loop so callers still see it.
                        interrupted = true;
                    }
                }

                //loop until a context has been loaded
            } while (context == null);
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        return (Activity) context;
    }

    public AnswerRecorder getSettings() {
        if (getLooper() != null) {
            return getLooper().getAnswerRecorder();
        }
        return null;
    }

    /**
     * Returns true once a load task has started, not when loading succeeds; the outcome reaches
     * the activity later through postLoadResult. A null pointer or a failing source returns false
     * and leaves any earlier task running.
     */
    public boolean loadCard(CardPointer bundlePath) {
        if (bundlePath == null) {
            return false;
        }

        RemoteUrlSource source;
        try {
            //create the data source for this bundle
            source = new RemoteUrlSource(bundlePath, data, getAppContext());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        //cancel previous loader task
        if (loadTask != null) {
            try {
                // The old task then stops at its isCancelled check instead of installing its own
                // document.
                loadTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //start new bundle loader task
        loadTask = new BundleLoadTask(this);
        // doInBackground casts args[0] to CardPointer and args[1] to PackDataSource, so this order
        // must be kept.
        loadTask.execute(bundlePath, source);
        return true;
    }

    public boolean refresh() {
        // Returns false for no document or current card, a card that is not refreshable, or no
        // running looper.
        if (currentDocument == null || currentDocument.getCurrentCard() == null) {
            return false;
        }

        if (!currentDocument.getCurrentCard().isRefreshable()) {
            return false;
        }

        if (looper != null) {
            looper.enqueue(currentDocument.getCurrentCard().getRefreshActions(currentDocument), false);
            looper.wakeUp();
            return true;
        }

        return false;
    }

    public void onButtonClick(ChatAction button) {
        if (button != null && looper != null && currentDocument != null) {
            MemoryCache memCache = currentDocument.getCardVariables();
            if (memCache != null) {
                // Saved before enqueuing, so the name is already in the card variables when the
                // looper runs the button's actions.
                new ResourceRequest(memCache, "@.clicked_button").setValue(button.getName()).save();
            }
            looper.enqueue(button.getButtons(), false);
            looper.wakeUp();
        }
    }

    public void onItemSelected(ElementSource item) {
        if (item != null && looper != null && currentDocument != null) {
            looper.enqueue(item.createItems(currentDocument), false);
            looper.wakeUp();
        }
    }

    public void onQueueAction(ActionEvent e) {
        // Events of any other type, or ones arriving while no looper runs, are ignored and not
        // recycled.
        if (e != null && looper != null && e.getEventType() == EventType.QUEUE_ACTION_EVENT && e instanceof QueueActionEvent) {
            QueueActionEvent qEvent = (QueueActionEvent) e;
            looper.enqueue(qEvent.getActions(), false);
            looper.wakeUp();

            qEvent.recycle();
        }
    }

    public void setContext(Context context) {
        synchronized (lock) {
            contextRef = new WeakReference<>(context);
            lock.notifyAll();
        }
    }

    public void resume() {
        LogHelper.verbose("LIBERLOG_Controller", "Resume controller");
        // Only a loaded bundle's looper is restarted here; until then the load task starts it, as a
        // looper made here first could take the document before the task sets it and never run.
        if (loaderThread == null && loaded) {
            startLooper();
        }
    }

    public void unload() {
        LogHelper.verboseFor(this, "unload controller");
        try {
            // Exceptions are only logged here, so the statics below are still cleared, which
            // startLooper needs before it will start again.
            if (looper != null) {
                looper.quit();
            }

            if (loaderThread != null) {
                loaderThread.interrupt();
            }

            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //reset looper & thread
        looper = null;
        loaderThread = null;
    }

    public static LooperTask getLooper() {
        return looper;
    }

    public Context getAppContext() {
        return AppContext.getContext();
    }

    public SingleLiveEvent<Object> getEventQueue() {
        return eventQueue;
    }

    public FlowRunner getCurrentDocument() {
        return currentDocument;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Static nested class, so it reaches the controller only through its field; its background
     * work blocks in getActivity until an activity is set.
     */
    private static class BundleLoadTask extends AsyncTask<Object, String, String> {
        private final CardController controller;

        public BundleLoadTask(CardController controller) {
            this.controller = controller;
        }

        @Override
        protected String doInBackground(Object... args) {
            LogHelper.verbose("LIBERLOG_Controller", "BundleLoader will call");

            controller.loaded = false;

            CardPointer bundleReader = (CardPointer) args[0];
            PackDataSource source = (PackDataSource) args[1];
            String libraryId = bundleReader.getLibraryId();

            //clear previous bundles
            UiDispatcher.refreshView((ActivityCallbacks) controller.getActivity());

            //start loading file
            DocumentLoader docLoader = new DocumentLoader();
            DocumentLoader.LoadResult loadResult = docLoader.load(libraryId, source);
            // A task cancelled by a newer load stops here, before it shows its result or takes
            // over the shared document and looper.
            if (isCancelled()) return "";

            //show load result
            UiDispatcher.postLoadResult((ActivityCallbacks) controller.getActivity(), loadResult, docLoader);
            // Only a LOADED result builds a document; on other results the task ends and the
            // previous looper keeps running.
            if (loadResult == DocumentLoader.LoadResult.LOADED) {
                LogHelper.verbose("LIBERLOG_Controller", "data loaded successfully");

                Bundle2 bp = docLoader.getDocument().getBundle();
                // JELLY_BEAN_MR1 is API level 17: a bundle requiring 18 or higher is only passed
                // to showData and no looper starts, while 17 or lower continues.
                if (Build.VERSION_CODES.JELLY_BEAN_MR1 < bp.getMinPlatform()) {
                    UiDispatcher.showData((ActivityCallbacks) controller.getActivity(), bp);
                    return "";
                }

                bp.setBasePath(bundleReader.getDataPath());
                bp.setData(controller.data);

                //read cardId from bundle start point
                if (StringUtils.isEmpty(bundleReader.getCardId()) && StringUtils.isNotEmpty(bp.getStart())) {
                    // An explicit card id on the pointer wins; the bundle's start card is used
                    // only when the pointer has none.
                    bundleReader.setCardId(bp.getStart());
                }

                //set currentDocument, and create looper
                currentDocument = new FlowRunner(docLoader.getDocument(), bundleReader, controller.eventQueue);

                //unload previous bundle
                if (loaderThread != null) {
                    // Must run before startLooper, which does nothing while the old looper and
                    // thread are set; currentDocument is already replaced, so the new looper gets
                    // the new document.
                    controller.unload();
                }

                //start looper
                controller.startLooper();

                //set loaded
                controller.loaded = true;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread after a completed load; a cancelled task skips it, leaving
            // loadTask to be replaced by the next loadCard or cleared by unload.
            loadTask = null;
        }
    }
}
