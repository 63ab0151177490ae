package app.cardcontroller;

import action.Action.ActionType;
import action.Card;
import action.Step;
import app.action.Action;
import app.action.ActionFactory;
import app.action.ActionProvider;
import app.action.AutoVerifyAction;
import app.action.CheckAssetAction;
import app.action.CompareAction;
import app.action.DelayAction;
import app.action.GotoActionAction;
import app.action.GotoCardAction;
import app.action.HighlightAction;
import app.action.IfAction;
import app.action.InArrayAction;
import app.action.PlaySoundAction;
import app.action.SetButtonAction;
import app.action.ShowButtonAction;
import app.action.ShowCheckedAction;
import app.action.ShowDialogAction;
import app.action.StopSoundAction;
import app.action.VerifyAction;
import app.action.WaitAction;
import app.util.LogHelper;
import app.util.StringUtils;
import cache.request.MemoryCache;
import navigation.AnswerButtons;
import navigation.FlowRunner;
import navigation.FlowRunner.RunState;
import quiz.answer.AnswerRecorder;

import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs a bundle's flow on its own thread: it walks the runner's states, runs each card's actions
 * and hands the host what it must show. It pauses at a wait action and at the end of a card's
 * actions until a queued proceed or navigation moves the flow on; queued actions run between
 * steps.
 */
public class LooperTask implements Runnable {
    private final Object lock = new Object();
    private final LinkedList<Action> queue = new LinkedList<>();
    private final CardController controller;
    private final FlowRunner runner;
    private final AnswerButtons answerButtons;
    private AnswerRecorder answerRecorder;
    private WaitAction waitAction;
    private boolean awake;
    private volatile boolean quit;

    public LooperTask(CardController controller, FlowRunner runner) {
        this.controller = controller;
        this.runner = runner;
        this.answerButtons = new AnswerButtons(runner);
    }

    /**
     * Adds actions to run after those already queued; with replace, the queued ones are dropped
     * first. Null entries are skipped.
     */
    public void enqueue(Action[] actions, boolean replace) {
        synchronized (lock) {
            if (replace) {
                queue.clear();
            }
            if (actions != null) {
                for (Action action : actions) {
                    if (action != null) {
                        queue.add(action);
                    }
                }
            }
        }
    }

    public void wakeUp() {
        synchronized (lock) {
            awake = true;
            lock.notifyAll();
        }
    }

    public void quit() {
        quit = true;
        wakeUp();
    }

    public AnswerButtons getAnswerButtons() {
        return answerButtons;
    }

    /**
     * The recorder of the current card, or null before a card has started.
     */
    public AnswerRecorder getAnswerRecorder() {
        return answerRecorder;
    }

    @Override
    public void run() {
        LogHelper.verbose("LIBERLOG_Looper", "Looper started");
        if (runner != null && runner.getState() == RunState.NOT_STARTED) {
            report(RunState.NOT_STARTED, runner.start());
        }

        while (!quit && !Thread.currentThread().isInterrupted()) {
            Action queued;
            synchronized (lock) {
                queued = queue.poll();
            }

            if (queued != null) {
                runQueued(queued);
            } else if (isPaused()) {
                pause();
            } else {
                step();
            }
        }
        LogHelper.verbose("LIBERLOG_Looper", "Looper stopped");
    }

    /**
     * The flow stops at a wait action, at the end of a card's actions, at the end of the bundle
     * and in the error states; a looper started before its bundle has loaded has nothing to run.
     */
    private boolean isPaused() {
        if (waitAction != null || runner == null) {
            return true;
        }
        switch (runner.getState()) {
            case END_OF_ACTIONS:
            case END_OF_SECTIONS:
            case SECTION_ERROR:
            case CARD_ERROR:
            case ACTION_ERROR:
                return true;
            default:
                return false;
        }
    }

    private void pause() {
        synchronized (lock) {
            try {
                while (!awake && queue.isEmpty() && !quit) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                quit = true;
            }
            awake = false;
        }
    }

    private void step() {
        RunState state = runner.getState();
        switch (state) {
            case SECTION_NOT_LOADED:
                Step section = runner.getSection();
                if (section != null) {
                    section.loadFromContext(controller.getAppContext());
                }
                runner.prepareSection();
                break;

            case BEFORE_CARD:
                // A dynamic card takes its content file from the variables of the card before it.
                Card next = runner.getCurrentCard();
                MemoryCache previousVariables = runner.getCardVariables();
                if (next != null && next.isRefreshable() && previousVariables != null) {
                    next.loadDynamic(controller.getAppContext(), previousVariables);
                }
                runner.proceed();
                if (runner.getCurrentCard() != null && runner.getState() != RunState.CARD_ERROR) {
                    startCard(runner.getCurrentCard());
                }
                break;

            case RUNNING:
                runAction(runner.prepareAction());
                if (waitAction == null) {
                    runner.proceed();
                }
                break;

            default:
                runner.proceed();
                break;
        }

        report(state, runner.getState());
    }

    /**
     * A step that reaches an error state tells the host, which shows the flow's error.
     */
    private void report(RunState state, RunState reached) {
        if (reached != state && (reached == RunState.SECTION_ERROR || reached == RunState.CARD_ERROR
                || reached == RunState.ACTION_ERROR)) {
            LogHelper.error("LIBERLOG_Looper", "flow stopped in " + reached);
            UiDispatcher.postRefreshView(controller);
        }
    }

    private void startCard(Card card) {
        runner.getSectionCursor().getCardCursor().initDisplay();
        answerButtons.loadCard(card);
        answerRecorder = new AnswerRecorder(controller);
        UiDispatcher.postDocument(controller, runner);
        // The card's actions run once its views exist: the host builds them on the UI thread.
        CountDownLatch shown = new CountDownLatch(1);
        controller.getActivity().runOnUiThread(shown::countDown);
        try {
            while (!quit && !shown.await(100, TimeUnit.MILLISECONDS)) {
            }
        } catch (InterruptedException e) {
            quit = true;
        }
    }

    /**
     * A queued proceed or navigation ends a pause and moves the flow on; other queued actions only
     * run.
     */
    private void runQueued(Action action) {
        boolean navigated = runAction(action);
        if (navigated || (action.getType() == ActionType.ACTION_PROCEED && isPaused())) {
            if (waitAction != null) {
                UiDispatcher.postItemUpdate(controller, waitAction);
                waitAction = null;
            }
            runner.proceed();
        }
    }

    /**
     * Runs one action and hands its result to the runner or the host. Returns true when it
     * navigated.
     */
    private boolean runAction(Action action) {
        if (action == null) {
            return false;
        }
        if (action instanceof ActionProvider || action instanceof GotoCardAction) {
            runner.runNavigation(action);
            return true;
        }

        // The answers are recorded before auto-verify reads them.
        if (action instanceof AutoVerifyAction && answerRecorder != null) {
            answerRecorder.submitAnswers();
        }
        action.run();

        if (action instanceof ShowButtonAction) {
            ((ShowButtonAction) action).performAction(answerButtons, controller);
        } else if (action instanceof SetButtonAction) {
            ((SetButtonAction) action).applyToButton(answerButtons, controller);
        } else if (action instanceof ShowCheckedAction) {
            UiDispatcher.postFlag(controller, ((ShowCheckedAction) action).getChecked());
        } else if (action instanceof HighlightAction) {
            UiDispatcher.postMessage(controller, (HighlightAction) action);
        } else if (action instanceof WaitAction) {
            waitAction = (WaitAction) action;
            // A wait for an answer enables the answer buttons that start disabled, such as check;
            // the answer's availability then shows or hides them.
            if (waitAction.isAnswerNeeded()) {
                answerButtons.getAnswers().enableAll();
            }
            answerButtons.refreshAvailability();
            UiDispatcher.postItem(controller, waitAction);
        } else if (action instanceof DelayAction) {
            delay(((DelayAction) action).getTime());
        } else if (action instanceof ShowDialogAction) {
            UiDispatcher.postEvent(controller, action);
        } else if (action instanceof StopSoundAction) {
            UiDispatcher.postCallbackPair(controller, ((StopSoundAction) action).getSound(), (StopSoundAction) action);
        } else if (action instanceof PlaySoundAction) {
            UiDispatcher.postCallback(controller, ((PlaySoundAction) action).getSound(), (PlaySoundAction) action);
        } else if (action instanceof VerifyAction) {
            ((VerifyAction) action).verify(controller.getAppContext());
            return navigate(((VerifyAction) action).getNextAction());
        } else if (action instanceof AutoVerifyAction) {
            return navigate(((AutoVerifyAction) action).getNextAction());
        } else if (action instanceof IfAction) {
            return navigate(((IfAction) action).getGoto());
        } else if (action instanceof CompareAction) {
            return navigate(((CompareAction) action).getTarget());
        } else if (action instanceof InArrayAction) {
            return navigate(((InArrayAction) action).getResult());
        } else if (action instanceof CheckAssetAction) {
            return navigate(((CheckAssetAction) action).getResult());
        }
        return false;
    }

    /**
     * Jumps to an action target of the current card ("+1", "id:x", "call->3", ...); relative
     * targets count from the action that names them.
     */
    private boolean navigate(String target) {
        return StringUtils.isNotEmpty(target) && navigate(ActionFactory.createGoto(target, runner));
    }

    private boolean navigate(GotoActionAction jump) {
        if (jump == null) {
            return false;
        }
        runner.runNavigation(jump);
        return true;
    }

    private void delay(int milliseconds) {
        long end = System.currentTimeMillis() + milliseconds;
        synchronized (lock) {
            try {
                long left;
                while (!quit && (left = end - System.currentTimeMillis()) > 0) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
                quit = true;
            }
        }
    }
}
