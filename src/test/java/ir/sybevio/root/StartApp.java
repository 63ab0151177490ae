package ir.sybevio.root;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

import ir.sybevio.root.connection.ShadowJobIntentService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The start command (README): Robolectric as the host. Starts the activity named by the system
 * property start.activity (default the splash) under the real MyApp and the packaged resources,
 * starts the activities it starts in turn, draws frames and runs the main looper until no activity
 * has started or finished for a while, then writes a PNG of the resumed activity (or of its shown
 * dialog) and prints its class and visible texts. Not a test: surefire's default includes leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi", shadows = {ShadowJobIntentService.class, HostDownloads.class,
        StartApp.HostContext.class, HostApps.Player.class})
public class StartApp {
    private static final long SETTLE_MS = 5000;
    private static final long TIMEOUT_MS = Long.getLong("start.timeout", 600) * 1000;
    private static final long FRAME_MS = 16;
    private static final long STILL_MS = 3000;
    private static final String CLOCK = "(?U)\\d+(:\\d\\d)+";

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<Intent.FilterComparison> forResult = new HashSet<>();
    private final Map<String, Service> services = new HashMap<>();
    private int startId;
    private int toasts;
    private Activity lastTop;
    private Bitmap lastFrame;
    private Canvas canvas;
    private List<String> lastTexts = new ArrayList<>();

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        HostDownloads.numberFromOne();
        HostApps.start(System.getProperty("start.apps", ""));
        // A view's drag starts from its window's surface, which Robolectric makes with real draw traversals.
        ShadowView.setUseRealDrawTraversals(System.getProperty("start.steps", "").contains("drag:"));
        bindableServices();
        String name = System.getProperty("start.activity", "ir.sybevio.root.SplashActivity");
        Intent first = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), name);
        if (System.getProperty("start.data") != null) {
            // A link, as `am start -a VIEW -d`: the manifest's filters pick the activity.
            first = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("start.data")))
                    .addCategory(Intent.CATEGORY_BROWSABLE);
            ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(first, 0);
            if (handler != null) first.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        }
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            if (extra.contains("=")) {
                first.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        launch(first);
        Deque<String> steps = new ArrayDeque<>();
        for (String step : System.getProperty("start.steps", "").split(",")) {
            if (!step.isEmpty()) {
                steps.add(step);
            }
        }
        // Still and settle times are counted in frames, each FRAME_MS of the app's own clock (an
        // animation may move it further within one), so that a busy machine, where a frame takes
        // longer, plays the same walk only slower.
        long stillFrames = 0;

        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        HostDownloads downloads = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
        long begin = System.currentTimeMillis(), changeFrames = 0;
        while ((changeFrames * FRAME_MS < SETTLE_MS || !steps.isEmpty() || downloads.running())
                && System.currentTimeMillis() - begin < TIMEOUT_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
            stillFrames++;
            changeFrames++;
            if (!stack.isEmpty()) {
                lastTop = stack.peek().get();
                HostApps.allowPermissions(lastTop);
                draw(shown(lastTop));
                List<String> texts = visibleTexts(shown(lastTop), new ArrayList<>());
                // A ticking clock, such as a discount's countdown, does not keep the screen from standing still.
                if (!String.valueOf(texts).replaceAll(CLOCK, "").equals(String.valueOf(lastTexts).replaceAll(CLOCK, ""))) {
                    stillFrames = 0;
                }
                lastTexts = texts;
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("start: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
            }
            Intent next;
            while ((next = host.getNextStartedService()) != null) {
                if (HostContext.STARTED.remove(next)) {
                    startService(next);
                }
            }
            downloads.fetchEnqueued();
            if (!steps.isEmpty() && !stack.isEmpty() && stillFrames * FRAME_MS > STILL_MS
                    && (steps.peek().equals("relaunch") ? relaunch(first) : userStep(lastTop, steps.peek()))) {
                System.out.println("start: user step " + steps.poll());
                changeFrames = stillFrames = 0;
            }
            ShadowActivity.IntentForResult request;
            while (!stack.isEmpty() && (request = shadowOf(stack.peek().get()).getNextStartedActivityForResult()) != null) {
                forResult.add(new Intent.FilterComparison(request.intent));
            }
            while ((next = host.getNextStartedActivity()) != null) {
                if (launch(next)) {
                    changeFrames = 0;
                }
            }
            if (removeFinished()) {
                changeFrames = 0;
            }
            Thread.sleep(FRAME_MS);
        }
        Activity top = lastTop;
        Bitmap frame = lastFrame;
        List<String> texts = lastTexts;
        if (stack.isEmpty()) {
            System.out.println("start: every activity has finished; the last one drawn follows");
        } else {
            top = stack.peek().get();
            frame = draw(shown(top));
            texts = visibleTexts(shown(top), new ArrayList<>());
            System.out.println("start: resumed activity " + top.getClass().getName());
        }
        if (top == null) {
            return;
        }
        File png = new File(new File(System.getProperty("java.io.tmpdir"), "sybevio-start"),
                top.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: activity " + top.getClass().getName());
        System.out.println("start: screenshot " + png.getAbsolutePath());
        for (String text : texts) {
            System.out.println("start: text \"" + text + "\"");
        }
    }

    /**
     * Android creates a bound service and hands its binder to whoever binds it; here each of the
     * app's services that is not a scheduled job is created up front and its binder registered.
     */
    private void bindableServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        if (info.services == null) {
            return;
        }
        for (ServiceInfo service : info.services) {
            if ("android.permission.BIND_JOB_SERVICE".equals(service.permission)) {
                continue;
            }
            Intent intent = new Intent().setClassName(app, service.name);
            IBinder binder = service(intent).onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        }
    }

    /** The running instance of the intent's service, created on first use, as Android keeps one. */
    private Service service(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name)) {
            Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
            services.put(name, Robolectric.buildService(type, intent).create().get());
        }
        return services.get(name);
    }

    /** Robolectric queues a bound service's intent as a started one too; Android starts only these. */
    @Implements(className = "android.app.ContextImpl")
    public static class HostContext extends ShadowContextImpl {
        private static final Set<Intent> STARTED = Collections.newSetFromMap(new IdentityHashMap<>());

        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            STARTED.add(service);
            return super.startService(service);
        }
    }

    /**
     * "drag:from>to": the user puts a finger on the view from, which starts a drag, and lets it go
     * over the middle of the view to; the window gets the drag's events as Android sends them,
     * with the clip and the local state that the view's startDragAndDrop handed the host.
     */
    private static boolean drag(View root, View from, View to) {
        if (from == null || to == null) {
            return false;
        }
        ShadowWindowManagerGlobal.clearLastDragClipData();
        float[] start = middle(from), end = middle(to);
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, start[0], start[1], 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, start[0], start[1], 0));
        ClipData data = ShadowWindowManagerGlobal.getLastDragClipData();
        if (data == null) {
            return false;
        }
        Object state = ReflectionHelpers.getField(root.getViewRootImpl(), "mLocalDragState");
        root.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, start, data, state, false));
        root.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_LOCATION, end, data, state, false));
        boolean dropped = root.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, end, data, state, false));
        root.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, end, data, state, dropped));
        return true;
    }

    private static DragEvent dragEvent(int action, float[] at, ClipData data, Object state, boolean result) {
        return DragEventBuilder.newBuilder().setAction(action).setX(at[0]).setY(at[1]).setLocalState(state)
                .setClipDescription(data.getDescription())
                .setClipData(action == DragEvent.ACTION_DROP ? data : null).setResult(result).build();
    }

    /** The middle of a view, in its window. */
    private static float[] middle(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** Hands a started service its command. */
    private void startService(Intent intent) throws Exception {
        System.out.println("start: service command " + intent);
        service(intent).onStartCommand(intent, 0, ++startId);
    }

    /**
     * The user's part, taken once the screen has stood still: "back" presses Back (closing a shown
     * dialog first), "id=text" types the text into the shown view with that id name (or class
     * name), "up:id" swipes that list back to its start, "long:id" long-presses that view (or over
     * those words inside a shown text), "drag:from>to" drags the view from onto the view to,
     * "link:words" taps the link over those words in a shown text, and any other step taps the
     * middle of the shown view with that id name, class name or text, or else sends the action with
     * that title on a posted notification. A shown popup window over the activity (a dropdown's
     * list) is searched first, then a shown dialog, then the activity.
     */
    private static boolean userStep(Activity top, String step) throws Exception {
        Dialog dialog = dialog(top);
        if (step.equals("back")) {
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                top.onBackPressed();
            }
            return true;
        }
        if (step.startsWith("drag:") && step.contains(">")) {
            View root = top.getWindow().getDecorView();
            return drag(root, findShown(root, step.substring(5, step.indexOf('>')), new int[]{1}, false),
                    findShown(root, step.substring(step.indexOf('>') + 1), new int[]{1}, false));
        }
        String id = step.contains("=") ? step.substring(0, step.indexOf('='))
                : step.replaceFirst("^(up|down|long|link):", "");
        // "name#n" takes the n-th of the views matching the name, counted through a shown dialog, then the activity.
        int[] nth = {id.matches(".+#\\d+") ? Integer.parseInt(id.substring(id.lastIndexOf('#') + 1)) : 1};
        id = id.replaceFirst("#\\d+$", "");
        boolean words = step.startsWith("long:");
        View view = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            // a popup window's root, its token the activity window's, such as a dropdown's open list
            if (view == null && ((WindowManager.LayoutParams) root.getLayoutParams()).token == top.getWindow().getDecorView().getWindowToken()) {
                view = findShown(root, id, nth, words);
            }
        }
        view = view != null || dialog == null ? view : findShown(shown(top), id, nth, words);
        view = view != null ? view : findShown(top.getWindow().getDecorView(), id, nth, words);
        if (step.startsWith("up:") && view instanceof RecyclerView) {
            ((RecyclerView) view).scrollToPosition(0);
            return true;
        }
        // "down:id" swipes that list on to its end.
        if (step.startsWith("down:") && view instanceof RecyclerView) {
            ((RecyclerView) view).scrollToPosition(((RecyclerView) view).getAdapter().getItemCount() - 1);
            return true;
        }
        if (step.contains("=") && view != null) {
            ((TextView) view).setText(step.substring(step.indexOf('=') + 1));
            return true;
        }
        for (Notification posted : view != null ? new ArrayList<Notification>()
                : shadowOf(top.getSystemService(NotificationManager.class)).getAllNotifications()) {
            for (Notification.Action action : posted.actions != null ? posted.actions : new Notification.Action[0]) {
                if (step.equals(String.valueOf(action.title))) {
                    action.actionIntent.send();
                    return true;
                }
            }
        }
        if (view == null && HostApps.tapPopupItem(id)) {
            return true;
        }
        if (view == null || !view.isEnabled()) {
            return false;
        }
        if (words) {
            // the finger goes down over the words (a text's touch listener keeps where), then is held
            float[] at = view instanceof TextView && ((TextView) view).getText().toString().contains(id)
                    ? over((TextView) view, id) : middle(view);
            long now = SystemClock.uptimeMillis();
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
            boolean pressed = view.performLongClick();
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_CANCEL, at[0], at[1], 0));
            return pressed;
        }
        if (step.startsWith("link:")) {
            ClickableSpan link = view instanceof TextView ? link((TextView) view, id) : null;
            if (link != null) {
                link.onClick(view);
            }
            return link != null;
        }
        float[] at = middle(view);
        float x = at[0], y = at[1];
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return true;
    }

    /** The activity's shown dialog (the latest), or null. */
    private static Dialog dialog(Activity top) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null || !dialog.isShowing() ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && owner != top) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return owner == top ? dialog : null;
    }

    /** What the user sees: the shown dialog's window, else the activity's. */
    private static View shown(Activity top) {
        Dialog dialog = dialog(top);
        return (dialog == null ? top.getWindow() : dialog.getWindow()).getDecorView();
    }

    /** The n-th shown view named so; with words, a text also matches by words inside it. */
    private static View findShown(View view, String step, int[] nth, boolean words) {
        if (!view.isShown()) {
            return null;
        }
        if ((step.equals(idName(view)) || step.equals(view.getClass().getSimpleName())
                || view instanceof TextView && (step.equals(((TextView) view).getText().toString())
                || link((TextView) view, step) != null || words && ((TextView) view).getText().toString().contains(step)))
                && --nth[0] == 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), step, nth, words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The middle of these words (of their first line) in a shown text, in its window. */
    private static float[] over(TextView view, String words) {
        Layout layout = view.getLayout();
        int start = view.getText().toString().indexOf(words), line = layout.getLineForOffset(start);
        int end = Math.min(start + words.length(), layout.getLineVisibleEnd(line));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[]{at[0] + view.getTotalPaddingLeft() - view.getScrollX()
                + (layout.getPrimaryHorizontal(start) + layout.getPrimaryHorizontal(end)) / 2,
                at[1] + view.getTotalPaddingTop() - view.getScrollY() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f};
    }

    /** The clickable span of the text that lies over these words, or null. */
    private static ClickableSpan link(TextView view, String words) {
        int at = view.getText().toString().indexOf(words);
        ClickableSpan[] spans = at < 0 || !(view.getText() instanceof Spanned) ? new ClickableSpan[0]
                : ((Spanned) view.getText()).getSpans(at, at + words.length(), ClickableSpan.class);
        return spans.length == 0 ? null : spans[0];
    }

    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    /** Starts an activity of this app on top of the stack; other intents are only reported. */
    private boolean launch(Intent intent) {
        Class<? extends Activity> type = null;
        if (intent.getComponent() != null) {
            try {
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                type = null;
            }
        }
        if (type == null) {
            System.out.println("start: not started (nothing here handles it): " + intent);
            return false;
        }
        System.out.println("start: starting " + intent);
        if (!stack.isEmpty()) {
            stack.peek().pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (!stack.isEmpty()) {
            stack.peek().stop();
        }
        stack.push(controller);
        return true;
    }

    /** The user closes the app and opens it again: every activity ends, the app and its data stay. */
    private boolean relaunch(Intent first) {
        stack.peek().pause().stop();
        while (!stack.isEmpty()) {
            stack.pop().destroy();
        }
        return launch(new Intent(first));
    }

    /** Destroys finished activities; the one below a finished top is resumed. */
    private boolean removeFinished() {
        boolean changed = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            if (controller.get().isFinishing()) {
                System.out.println("start: finished " + controller.get().getClass().getName()
                        + " with result " + shadowOf(controller.get()).getResultCode());
                boolean wasTop = controller == stack.peek();
                if (wasTop) {
                    controller.pause();
                }
                controller.stop().destroy();
                stack.remove(controller);
                if (wasTop && !stack.isEmpty()) {
                    if (forResult.remove(new Intent.FilterComparison(controller.getIntent()))) {
                        shadowOf(stack.peek().get()).receiveResult(controller.getIntent(),
                                shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
                    }
                    stack.peek().restart().resume();
                }
                changed = true;
            }
        }
        return changed;
    }

    /**
     * One frame of a window, drawn over the last one where their sizes match: a frame's pixels and
     * canvas are native memory, which only a collection frees, and the launcher's heap seldom
     * collects.
     */
    private Bitmap draw(View decor) {
        int width = Math.max(1, decor.getWidth()), height = Math.max(1, decor.getHeight());
        if (lastFrame == null || lastFrame.getWidth() != width || lastFrame.getHeight() != height) {
            lastFrame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(lastFrame);
        }
        lastFrame.eraseColor(0);
        decor.draw(canvas);
        return lastFrame;
    }

    private static List<String> visibleTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), texts);
            }
        }
        return texts;
    }
}
