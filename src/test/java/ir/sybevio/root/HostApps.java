package ir.sybevio.root;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.MenuItem;
import android.widget.PopupMenu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.EnumSet;

import apps.DictionaryProvider;
import apps.LeitnerProvider;

/**
 * The start command's part of the device around the app: the other apps that the card screen asks
 * (their stand-ins in stubs/apps), the media player, and the user's answer to a permission request
 * or a popup menu.
 */
public class HostApps {
    private static ShadowActivity.PermissionsRequest answered;

    /**
     * Installs the stand-in of each named app, as a device with the app has it: the package, at
     * the version that DictionaryLookup checks (or the one given after a colon), and its provider.
     */
    public static ContentProvider install(String packageName) {
        String[] name = packageName.split(":");
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = name[0];
        provider.authority = name[0].equals("ir.sybevio.germandic") ? name[0] + ".provider" : name[0];
        Class<? extends ContentProvider> type = name[0].equals("ir.sybevio.leitner") ? LeitnerProvider.class : DictionaryProvider.class;
        provider.name = type.getName();
        PackageInfo info = new PackageInfo();
        info.packageName = name[0];
        info.versionCode = name.length > 1 ? Integer.parseInt(name[1]) : name[0].equals("ir.sybevio.germandic") ? 3 : 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name[0];
        info.providers = new ProviderInfo[]{provider};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        System.out.println("start: installed " + name[0] + " " + info.versionCode + ", provider " + provider.authority);
        return Robolectric.buildContentProvider(type).create(provider).get();
    }

    /** The apps of the setting start.apps (packages, comma-separated), the media player. */
    public static void start(String apps) {
        for (String app : apps.split(",")) {
            if (!app.isEmpty()) {
                install(app);
            }
        }
        // every source prepares, plays for two seconds and completes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // a source handed as a file's descriptor is named by that file (as /proc shows it) and its offset
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + ReflectionHelpers.getField(fd, "fd"))) + "@" + offset;
            } catch (IOException e) {
                return fd + "@" + offset;
            }
        });
    }

    /**
     * The device's media player: it keeps the PlaybackParams it is given and, as Android documents,
     * a non-zero speed set on a prepared, paused or completed player starts it. Each source that
     * starts playing, or plays on at another speed, is printed with its position and speed.
     */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        private float speed = 1f;

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return new PlaybackParams().setSpeed(speed);
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            boolean changed = speed != params.getSpeed();
            speed = params.getSpeed();
            if (speed != 0 && EnumSet.of(State.PREPARED, State.PAUSED, State.PLAYBACK_COMPLETED).contains(getState())) {
                start();
            } else if (changed && isReallyPlaying()) {
                played();
            }
        }

        @Implementation
        @Override
        protected void start() {
            boolean playing = isReallyPlaying();
            super.start();
            if (!playing && isReallyPlaying()) {
                played();
            }
        }

        /** A source that starts playing, or plays on at another speed. */
        private void played() {
            System.out.println("start: media plays " + ReflectionHelpers.getField(getDataSource(), "dataSource")
                    + " from " + getCurrentPosition() + " at " + speed);
        }
    }

    /** The user allows what the shown activity asked for. */
    public static void allowPermissions(Activity top) {
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        System.out.println("start: allowed " + Arrays.toString(request.requestedPermissions));
    }

    /** The user taps the item with this title in the shown popup menu. */
    public static boolean tapPopupItem(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup == null || !shadowOf(popup).isShowing()) {
            return false;
        }
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) {
                popup.dismiss();
                return popup.getMenu().performIdentifierAction(item.getItemId(), 0);
            }
        }
        return false;
    }
}
