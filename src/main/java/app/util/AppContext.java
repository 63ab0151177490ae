/*
 * Holds process-wide state in static fields that init fills: the context, a handler, the launch
 * activity and its extras, the internal and external storage directories, and an optional
 * in-memory string cache. Most other methods read those fields, so they need init to have run;
 * before it, context and handler are null. File lookups prefer the external directory, which is
 * kept only if a probe write succeeds, and otherwise use internal storage. The link helpers turn
 * URLs into VIEW intents for a browser, Instagram, Telegram or the store, and add
 * FLAG_ACTIVITY_NEW_TASK so these can be started from a non-activity context.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.EntypoModule;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.IoniconsModule;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.joanzapata.iconify.fonts.MaterialModule;

import io.realm.Realm;

import ir.sybevio.inside.sharedlibs.connect.Activation;
import ir.sybevio.inside.sharedlibs.resources.FileUtils;

import app.network.ByteUtils;
import app.pack.StringLruCache;

import java.io.File;
import java.io.FileOutputStream;

public class AppContext {
    private static boolean initialized;
    /**
     * Null when the platform gives no external files directory or when the probe write in
     * initDirectories failed. getStorageDir then uses internalDir.
     */
    private static volatile File externalDir;
    private static volatile File internalDir;
    private static String packageName;
    private static Class<?> activityClass;
    /**
     * Merged into every intent that startMainActivityWithExtras builds, before the caller's own
     * extras.
     */
    private static Bundle launchExtras;
    private static volatile Context context;
    private static volatile Handler handler;
    /**
     * Null unless init ran with the memory cache flag. clearCache and notifyChanged check for
     * null, while getMemoryCache can return null.
     */
    private static StringLruCache memoryCache;
    private static final char[] KEY_CHARS = {'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '1'};
    private static final char[] ALT_KEY_CHARS = {'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '2'};
    public static final byte[] ALT_KEY;
    public static final byte[] KEY;

    static {
        // The alternate key decrements every char that is smaller than the one after it
        int length = ALT_KEY_CHARS.length;
        char[] chars = new char[length];
        System.arraycopy(ALT_KEY_CHARS, 0, chars, 0, length);
        // Step i changes only chars[i], so each comparison reads a successor that is still
        // untouched, and the last char never changes. For example, B, C, A becomes A, C, A.
        for (int i = 0; i < length - 1; i++) {
            if (chars[i + 1] > chars[i]) {
                chars[i]--;
            }
        }
        ALT_KEY = ByteUtils.toUtf8Bytes(chars);
        ByteUtils.toUtf8Bytes(ALT_KEY_CHARS);
        KEY = ByteUtils.toUtf8Bytes(KEY_CHARS);
    }

    public static void init(Context context, String packageName, Class<?> activity,
                            Bundle extras, Handler handler, boolean memeoryCacheEnabled) {
        // Realm and the icon fonts are set up before any field is stored. initDirectories must
        // come after the context assignment because it reads the context field.
        Realm.init(context);
        Iconify.with(new FontAwesomeModule())
                .with(new MaterialModule())
                .with(new EntypoModule())
                .with(new MaterialCommunityModule())
                .with(new IoniconsModule());

        AppContext.context = context;
        AppContext.packageName = packageName;
        AppContext.activityClass = activity;
        AppContext.launchExtras = extras;
        AppContext.handler = handler;
        initDirectories();
        // With the flag off, memoryCache is not created here, so it keeps whatever an earlier init
        // set, or null.
        if (memeoryCacheEnabled) {
            memoryCache = new StringLruCache(1024 * 1024);
        }
        initialized = true;
    }

    public static void openApp(final Context context, final String packageName) {
        PackageManager pm = context.getPackageManager();
        // A null launch intent means the package is not installed or has no launcher activity, so
        // the store page is opened instead.
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } else {
            openMarket(context, packageName);
        }
    }

    public static void checkActivation() {
        // Uses the context stored by init, so it must be called after init.
        Activation.create(AppContext.context).applyPendingUpdates();
    }

    public static void postToMainThread(Runnable runnable, long delay) {
        // Runs on the handler passed to init. A zero delay uses post; any other value uses
        // postDelayed, in milliseconds. Before init, handler is null and this throws
        // NullPointerException.
        if (delay == 0) {
            handler.post(runnable);
        } else {
            handler.postDelayed(runnable, delay);
        }
    }

    private static void initDirectories() {
        // The internal directory is resolved first so that getStorageDir still has a directory if
        // the external one is dropped below.
        internalDir = resolveFilesDir();

        externalDir = context.getExternalFilesDir(null);

        if (externalDir != null) {
            try {
                // A small probe write checks that the external directory is writable. Any
                // exception, including one from close, sets externalDir back to null, so storage
                // uses the internal directory.
                File tmp = new File(externalDir, "dummy.test");
                FileOutputStream stream = new FileOutputStream(tmp);
                try {
                    stream.write("123".getBytes());
                } finally {
                    stream.close();
                }
            } catch (Exception e) {
                externalDir = null;
                e.printStackTrace();
            }
        }

        LogHelper.verbose("AppBase", "internal : " + (internalDir != null ? internalDir.getAbsolutePath() : ""));
        LogHelper.verbose("AppBase", "external : " + (externalDir != null ? externalDir.getAbsolutePath() : ""));
    }

    private static File resolveFilesDir() {
        File result = null;
        // getFilesDir is asked up to ten times while it returns null, with no pause between
        // attempts.
        for (int i = 0; i < 10; i++) {
            result = context.getFilesDir();
            if (result != null)
                break;
        }
        if (result != null) {
            return result;
        }
        // The fallback builds dataDir/files and creates it. If that throws, the path is built from
        // the package name given to init.
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            result = new File(appInfo.dataDir, "files");
            result.mkdirs();
        } catch (Exception ex) {
            ex.printStackTrace();
            result = new File("/data/data/" + packageName + "/files");
        }
        return result;
    }

    public static Context getContext() {
        return context;
    }

    public static File findInternalFile(String fileName) {
        // Despite its name, this searches the external directory first and the internal one
        // second, through findFile with no folder.
        return findFile(null, fileName);
    }

    public static File getExternalDir() {
        return externalDir;
    }

    public static File getInternalDir() {
        return internalDir;
    }

    public static Intent buildTelegramIntent(String domain) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + domain));
    }

    private static Intent buildInstagramIntent(String url) {
        PackageManager packageManager = AppContext.getContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            PackageInfo info = packageManager.getPackageInfo("com.instagram.android", 0);
            if (info != null) {
                if (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
                final String username = url.substring(url.lastIndexOf("/") + 1);
                intent.setData(Uri.parse("http://instagram.com/_u/" + username));
                intent.setPackage("com.instagram.android");
                return intent;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        intent.setData(Uri.parse(url));
        return intent;
    }

    public static StringLruCache getMemoryCache() {
        return memoryCache;
    }

    public static int getAppVersionCode(String packageName, PackageManager packageManager) {
        // -1 stands for a package that is not installed.
        int result = -1;
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            result = info.versionCode;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return result;
    }

    public static File getFileInStorage(String folder, String fileName) {
        if (StringUtils.isNotEmpty(folder)) {
            fileName = StringUtils.joinPath(folder, fileName);
        }
        // The file is neither created nor checked for existence. Its parent is external storage
        // when usable, otherwise internal storage.
        return new File(getStorageDir(), fileName);
    }

    public static void clearCache() {
        // Any exception stops the remaining steps and is swallowed, so a failed disk deletion
        // leaves the memory cache untouched.
        try {
            FileUtils.deleteRecursively(context.getCacheDir());
            FileUtils.deleteRecursively(context.getExternalCacheDir());
            if (memoryCache != null) {
                memoryCache.evictAll();
            }
            LogHelper.verbose("APPBASE", "Cache cleared.");
        } catch (Exception ignore) {
        }
    }

    /**
     * A new app version starts without what the old one cached.
     */
    public static void onVersionChanged() {
        clearCache();
    }

    /**
     * Stored content changed (a download finished): the cached copies in memory are dropped.
     */
    public static void notifyChanged() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    public static void startMainActivity() {
        startMainActivityWithExtras(null);
    }

    public static void startMainActivityWithExtras(final Bundle extras) {
        // The activity is started from a posted runnable, so this returns before the activity
        // starts, and it needs init's handler.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Before init, the posted task does nothing.
                if (context == null || activityClass == null) {
                    return;
                }

                Intent intent = new Intent(context, activityClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // launchExtras go in first so the caller's extras overwrite any keys the two
                // share, since putExtras replaces existing keys.
                if (launchExtras != null) {
                    intent.putExtras(launchExtras);
                }

                if (extras != null) {
                    intent.putExtras(extras);
                }

                context.startActivity(intent);
            }
        });
    }

    public static void runOnMainThread(Runnable runnable) {
        postToMainThread(runnable, 0);
    }

    /**
     * Example: path img and name a.png look for img/a.png under external storage, then under
     * internal storage, and return null when neither exists. An empty path leaves the name as it
     * is.
     */
    public static File findFile(String path, String name) {
        if (StringUtils.isNotEmpty(path)) {
            name = StringUtils.joinPath(path, name);
        }

        File file = null;
        if (getExternalDir() != null) {
            file = new File(getExternalDir(), name);
        }
        if (file == null || !file.exists()) {
            file = new File(getInternalDir(), name);
        }

        return file.exists() ? file : null;
    }

    public static File findFileInLocation(String name, int location) {
        File file;
        // Location codes: 1 is internal, 2 is external, and 4 is either, with external first. Any
        // other code returns null.
        if (location == 2) {
            file = new File(getExternalDir(), name);
        } else if (location == 1) {
            file = new File(getInternalDir(), name);
        } else if (location == 4) {
            file = findInternalFile(name);
        } else {
            return null;
        }

        return file != null && file.exists() ? file : null;
    }

    public static File getStorageFile(String name) {
        return getFileInStorage(null, name);
    }

    public static File getInternalFile(String name) {
        return new File(getInternalDir(), name);
    }

    public static File getStorageDir() {
        // External storage is used whenever initDirectories kept it.
        return externalDir != null ? externalDir : internalDir;
    }

    public static void openLink(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            openUrl(AppContext.getContext(), url);
        } else if (url.startsWith("instagram://")) {
            url = url.replace("instagram://", "https://");
            Intent intent = buildInstagramIntent(url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                AppContext.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("telegram://")) {
            url = url.replace("telegram://", "");
            Intent intent = AppContext.buildTelegramIntent(url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                AppContext.getContext().startActivity(intent);
            } catch (Exception e) {
                // When no app handles the tg: intent, startActivity throws and a short toast
                // message is shown instead.
                Toast.makeText(
                        AppContext.getContext(), "اپلیکیشن تلگرام بر روی گوشی نصب نیست", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    public static void openUrl(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Failures such as no app being able to handle the link are only logged.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openMarket(Context context, final String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // market: URIs need an installed store app. Without one, the exception is logged and
        // nothing opens.
        intent.setData(Uri.parse("market://details?id=" + packageName));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copyToClipboard(String text) {
        // Needs init's context. The clip gets a null label.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            // Only whether the lookup succeeds decides the answer; the data requested by
            // GET_ACTIVITIES is ignored.
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
