package ir.sybevio.root;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The start command's part of Android's DownloadManager: each enqueued request runs for the time
 * that the setting start.download.ms gives on the app's clock (8 seconds by default), then is
 * fetched from its URL to its destination file, and its row then reports successful, or failed
 * when the fetch fails.
 * Its rows answer every column by getInt, getLong and getString as Android's do; Robolectric's
 * cursor answers getInt for the status alone.
 */
@Implements(DownloadManager.class)
public class HostDownloads extends ShadowDownloadManager {
    private static final String[] COLUMNS = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
            DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
            DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI};

    /** Android numbers downloads from 1; Robolectric's shadow would hand out 0 first. */
    public static void numberFromOne() {
        ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L);
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor rows = new MatrixCursor(COLUMNS);
        try (Cursor requests = super.query(query)) {
            while (requests.moveToNext()) {
                rows.addRow(new Object[]{column(requests, DownloadManager.COLUMN_ID),
                        requests.getInt(requests.getColumnIndex(DownloadManager.COLUMN_STATUS)), 0,
                        column(requests, DownloadManager.COLUMN_TOTAL_SIZE_BYTES),
                        column(requests, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR),
                        requests.getString(requests.getColumnIndex(DownloadManager.COLUMN_URI)),
                        requests.getString(requests.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))});
            }
        }
        return rows;
    }

    private static long column(Cursor requests, String name) {
        return requests.getLong(requests.getColumnIndex(name));
    }

    private static final long TAKES_MS = Long.getLong("start.download.ms", 8000);
    private final Map<Long, Long> enqueuedAt = new HashMap<>();
    private final Set<Long> handled = new HashSet<>();
    private boolean running;

    public void fetchEnqueued() {
        running = false;
        try (Cursor rows = query(new DownloadManager.Query())) {
            while (rows.moveToNext()) {
                long id = rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_ID));
                enqueuedAt.putIfAbsent(id, SystemClock.uptimeMillis());
                if (SystemClock.uptimeMillis() - enqueuedAt.get(id) < TAKES_MS) {
                    shadowOf(getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
                    running = true;
                } else if (handled.add(id)) {
                    fetch(shadowOf(getRequest(id)));
                }
            }
        }
    }

    /** Whether a request that is still enqueued has not yet been fetched. */
    public boolean running() {
        return running;
    }

    private static void fetch(ShadowDownloadManager.ShadowRequest request) {
        File target = new File(request.getDestination().getPath());
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            target.getParentFile().mkdirs();
            long size = Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            request.setTotalSize(size);
            request.setBytesSoFar(size);
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            System.out.println("start: downloaded " + request.getUri() + " to " + target);
        } catch (Exception e) {
            request.setStatus(DownloadManager.STATUS_FAILED);
            System.out.println("start: download failed " + request.getUri() + ": " + e);
        }
    }
}
