/*
 * Runs product downloads as a foreground service, one job per product id, each moving through a
 * chain of statuses driven by dispatchJob. A download request creates a job and sends an info
 * request for its file list and link. App jobs then queue their files at once; product jobs first
 * sync their file labels in Realm, run a pre-download hashing task, and then queue files with the
 * system DownloadManager. applyDownloadStatus folds DownloadManager rows into the persisted
 * records and job byte counts, and moves finished jobs on to post-download hashing and
 * finishDownload, which adds the product or demo to Products. Each setJobState call bumps a
 * LatestValue that redraws every job's notification, and checkStopService stops the service and
 * releases its requests, tasks, worker thread and Products instance once no job is active.
 */
package ir.sybevio.root.connect;

import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.LifecycleService;

import com.android.volley.VolleyError;

import io.realm.Realm;
import io.realm.RealmResults;

import ir.sybevio.root.MainActivity;
import ir.sybevio.root.ProductInfo;
import ir.sybevio.root.R;
import ir.sybevio.root.connection.ProductFile;
import ir.sybevio.root.connection.DownloadLink;
import ir.sybevio.root.products.Products;

import app.util.StringUtils;
import app.util.AppContext;
import app.util.LogHelper;
import app.network.BaseApiRequest;
import livedata.events.LatestValue;
import app.settings.AppSettings;
import action.BundlePaths;
import app.download.DownloadItem;
import app.download.DownloadStatus;
import app.download.DownloadItemMap;
import app.download.DownloadRow;
import app.download.DownloadProductThread;
import app.download.DownloadRepository;
import app.model2.PersistedDownload;
import app.model2.Label;
import app.model2.Product;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadProductService2 extends LifecycleService implements DownloadRepository {
    /**
     * Values of the "action" int extra read by onStartCommand; any other value, including the 0
     * default for a missing extra or a null intent, neither downloads nor cancels.
     */
    public static final int DOWNLOAD_REQUEST = 1;
    public static final int CANCEL_REQUEST = 2;
    /**
     * Id of the placeholder foreground notification; idCounter starts here and pre-increments, so
     * the first job notification gets 501 and never shares this id.
     */
    public static final int FOREGROUND_ID = 500;
    private static final String TAG = "DownloadProductService2";

    /**
     * refreshProgress calls increment on it, and the observer set in onCreate turns each new Long
     * value into a notification redraw.
     */
    private LatestValue<DownloadItemMap> progressObservable;
    /**
     * Last value handled by updateNotifications; it starts at -1, a value updateNotifications also
     * ignores, so neither a repeat nor the initial value redraws anything.
     */
    private long lastUpdateValue = -1;
    /**
     * Fetched lazily by getProducts; releaseResources closes and nulls it, so a later call fetches
     * a fresh instance.
     */
    private Products products = null;
    /**
     * Created in onCreate only when Products is available; it holds the persisted download records
     * and talks to the DownloadManager queue.
     */
    private model2.DownloadRepository downloadHelper = null;
    /**
     * Every job in request order, finished ones included until removeFinishedJob or removeJob
     * drops them; jobRegistry maps the same jobs by pid and is what progressObservable carries.
     */
    private final ArrayList<DownloadItem> jobs = new ArrayList<>();
    private final DownloadItemMap jobRegistry = new DownloadItemMap();
    /**
     * Only the latest info request is kept; its callbacks compare themselves against this field
     * before cancelling it.
     */
    private BoughtInfoRequest infoRequest = null;
    private final IBinder binder = new LocalBinder();

    /**
     * Builders that own a posted notification, with their ids kept in notificationIds;
     * registerNotification adds to both, and removeNotification, removeFinishedJob and
     * releaseResources remove and cancel them together.
     */
    private final ArrayList<NotificationCompat.Builder> pendingNotifications = new ArrayList<>();
    private final HashMap<NotificationCompat.Builder, Integer> notificationIds = new HashMap<>();
    private final AtomicInteger idCounter = new AtomicInteger(FOREGROUND_ID);

    /**
     * Handed to bound clients; it exposes the running service only through the DownloadRepository
     * interface.
     */
    public class LocalBinder extends Binder {
        public DownloadRepository getService() {
            return DownloadProductService2.this;
        }
    }

    /**
     * Returns the cached Products or fetches Products.getInstance when the field is null; callers
     * still null-check the result.
     */
    public Products getProducts() {
        return products == null ? products = Products.getInstance() : products;
    }

    /**
     * Asks the server for a job's download info and routes the reply. A matching reply stores the
     * connection and base path; app jobs with a link then go to prepareHashedDownload, jobs with
     * files go to handleRequestedJob, and anything else ends in ERROR.
     */
    private class BoughtInfoRequest extends BaseApiRequest<DownloadLink> {
        private final DownloadItem job;

        BoughtInfoRequest(DownloadItem download) {
            super("2", "getbought", "GetInfo", DownloadLink.class);
            job = download;
        }

        /**
         * Here onStart is the rejected-reply path: onSuccess calls it when the reply is neither
         * for a demo nor accepted by isOk, and it ends the job in AUTH_ERROR.
         */
        @Override
        public void onStart() {
            LogHelper.warn(TAG, "Auth Error");
            // The shared field is cleared only when this request is still the current one, so a
            // stale request can't cancel its replacement.
            if (infoRequest == this)
                cancelInfoRequest();
            setJobState(DownloadStatus.AUTH_ERROR);
        }

        @Override
        public void onError(VolleyError error) {
            LogHelper.errorDetail(TAG, "Error", error.getMessage());
            if (infoRequest == this)
                cancelInfoRequest();
            setJobState(DownloadStatus.REQUEST_ERROR);
        }

        /**
         * The product id goes in as "pid"; demo jobs (selected) also send "requestdemo" = 1, and
         * onSuccess then accepts their reply without isOk.
         */
        @Override
        protected void addExtraParams(JSONObject params) throws JSONException {
            super.addExtraParams(params);
            params.put("pid", job.title);
            if (job.selected)
                params.put("requestdemo", 1);
        }

        @Override
        public void send() {
            // The status becomes REQUESTING after super.send; handleRequestedJob proceeds only
            // from REQUESTING, and startInfoRequest keeps an older request alive while its job is
            // in that status.
            super.send();
            job.status = DownloadStatus.REQUESTING;
            setJobState(job.status);
        }

        @Override
        public void onSuccess(DownloadLink response) {
            LogHelper.infoFor(this, "Response " + response);
            // A demo job skips the isOk check; a non-demo reply that fails it goes to onStart and
            // ends in AUTH_ERROR.
            if (job.selected || isOk(response)) {

                // A reply carrying another pid is turned into an error through onError, so the job
                // ends in REQUEST_ERROR.
                if (job.title.equals(response.pid)) {
                    job.connection = response;
                    // The base path for every file URL is the returned url with a trailing slash.
                    // startFileDownload and startAppDownload prepend it to each remote path.
                    job.path = AppSettings.Identity.identity(StringUtils.UrlUtils.withTrailingSlash(response.url));

                    // Only app jobs (queued) with a link take the first path, which skips the
                    // label sync and pre-hashing. Example: an app job whose reply has a link but
                    // no files still downloads, while a product job with an empty file list ends
                    // in ERROR.
                    if (job.queued && StringUtils.hasText(response.link))
                        prepareHashedDownload(job);
                    else if (StringUtils.hasItems(response.files))
                        handleRequestedJob(job);
                    else
                        setJobState(DownloadStatus.ERROR);
                } else {
                    onError(new VolleyError("Currentjob changed and nulled!"));
                }
            } else
                onStart();
        }

        private void setJobState(DownloadStatus status) {
            DownloadProductService2.this.setJobState(job, status);
        }
    }

    /**
     * Cancel failures are only printed; the field is nulled either way so a new request can start.
     */
    private void cancelInfoRequest() {
        if (infoRequest != null) {
            try {
                infoRequest.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            infoRequest = null;
        }
    }

    /**
     * Prepares an app job: it registers the download with downloadHelper, loads the job's records
     * and jumps to PRESTART_HASHED, which dispatchJob sends to startAppDownload. lastUpdate is
     * cleared here; applyProgress later sets it from the first positive row total while the job's
     * total bytes are still null.
     */
    private void prepareHashedDownload(DownloadItem job) {
        LogHelper.debugFor(this, job.connection.link);
        LogHelper.debugFor(this, job.path);
        if (StringUtils.hasText(job.connection.link)) {
            if (getProducts() == null) {
                setJobState(job, DownloadStatus.ERROR);
                return;
            }
            Product pr = getProducts().findProduct(job.title);
            if (pr == null) {
                setJobState(job, DownloadStatus.ERROR);
                return;
            }
            job.lastUpdate = null;
            downloadHelper.startDownload(job, pr);
            job.records = downloadHelper.findByProduct(pr.getTitle());
            setJobState(job, DownloadStatus.PRESTART_HASHED);
            dispatchJob(job);
        } else {
            setJobState(job, DownloadStatus.REQUEST_ERROR);
        }
    }

    /**
     * Prepares a product job by syncing labels and key in one Realm transaction and syncing
     * records for the server's file list. It then enters PRESTART, so dispatchJob starts
     * pre-hashing. Nothing happens unless the job is still REQUESTING, the status send() set.
     */
    private void handleRequestedJob(DownloadItem job) {
        if (job.status != DownloadStatus.REQUESTING)
            return;
        if (getProducts() == null) {
            setJobState(job, DownloadStatus.ERROR);
            return;
        }
        // Taken from the request's "update" extra; markFilesForDownload deletes a stored file
        // whose hash differs from the server's only when it is true.
        boolean update = job.hashed;
        Product pr = getProducts().findProduct(job.title);
        if (pr == null) {
            setJobState(job, DownloadStatus.ERROR);
            return;
        }
        Realm realm = pr.getRealm();
        // executeTransaction hands the lambda the Realm it runs on, so realm and r are the same
        // instance inside markFilesForDownload.
        realm.executeTransaction(r -> markFilesForDownload(pr, job, realm, update, r));
        downloadHelper.syncFiles(job.connection.files, pr);
        // Records are reloaded after syncFiles because findJobByFile and applyDownloadStatus see
        // progress only through job.records.
        job.records = downloadHelper.findByProduct(pr.getTitle());
        setJobState(job, DownloadStatus.PRESTART);
        dispatchJob(job);
    }

    private NotificationManagerCompat notificationCompat;
    private ProductDownloadTask hashTask;
    private DownloadProductThread hashingThread;
    private ProductDownloadTask2 preHashTask;

    /**
     * On API 26 and up notifications need a channel, so this creates "download_ch" once, at low
     * importance and with no sound, which keeps frequent progress redraws quiet. A failing lookup
     * is ignored and falls through to creation. Below API 26 the id is returned but has no effect.
     */
    private String ensureDownloadChannel() {
        final String id = "download_ch";
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                if (nm.getNotificationChannel(id) != null) return id;
            } catch (Exception ignore) {
            }
            NotificationChannel ch = new NotificationChannel(
                    id,
                    "Download Products",
                    NotificationManager.IMPORTANCE_LOW
            );
            ch.setSound(null, null);
            nm.createNotificationChannel(ch);
        }
        return id;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogHelper.verbose(TAG, "Service onBind");
        // The superclass call keeps LifecycleService's lifecycle events in step; its return value
        // is replaced by the local binder.
        super.onBind(intent);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        progressObservable = new LatestValue<>(jobRegistry);
        progressObservable.observe(this, this::updateNotifications);
        notificationCompat = NotificationManagerCompat.from(this);
        // When Products isn't available here, downloadHelper stays null; finishDownload checks for
        // that and ends the job in ERROR.
        if (downloadHelper == null && getProducts() != null)
            this.downloadHelper = new model2.DownloadRepository(getProducts().getRealm(), (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE));
        LogHelper.verbose(TAG, "Service created");
    }

    @Override
    public void onDestroy() {
        LogHelper.verbose(TAG, "Service destroyed");
        // Releases requests, tasks, the worker thread, notifications and Products before the
        // superclass teardown.
        releaseResources();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Without Products no job can be resolved, so the service shows the placeholder, stops and
        // returns START_NOT_STICKY; startForeground still runs first, as it does on every other
        // path.
        if (getProducts() == null) {
            startForeground(FOREGROUND_ID, buildNotification(null).build());
            stopSelf();
            releaseResources();
            return START_NOT_STICKY;
        }

        LogHelper.verbose(TAG, "Service started...");
        NotificationCompat.Builder builder = null;
        // A START_STICKY restart delivers a null intent; that reads as action 0 and falls to the
        // placeholder branch below, where checkStopService decides whether the service stays.
        int action = intent != null ? intent.getIntExtra("action", 0) : 0;
        if (action == DOWNLOAD_REQUEST && getProducts() != null) {
            String pid = intent.getStringExtra("pid");

            boolean isApp = intent.getBooleanExtra("app", false);
            // App jobs need no product record; a product job with an unknown pid is ignored and
            // only the placeholder path runs.
            Product pr = isApp ? null : getProducts().findProduct(pid);
            if (pr != null || isApp) {
                DownloadItem job = findDownload(pid);
                // A new job is made only when none exists for the pid or the old one is terminal.
                // Example: a second request for a pid still REQUESTING returns false here, so no
                // duplicate job or notification is created.
                if (removeFinishedJob(job)) {
                    job = new DownloadItem();
                    job.title = pid;
                    job.fileName = intent.getStringExtra("title");
                    job.selected = intent.getBooleanExtra("demo", false);
                    job.hashed = intent.getBooleanExtra("update", false);
                    job.queued = isApp;
                    job.status = DownloadStatus.CREATED;
                    // products is already set because getProducts ran above; for an app job the
                    // lookup may give null.
                    job.book = products.findProduct(pid);

                    builder = buildNotification(job);
                    // Redraws the existing jobs' notifications now and stores -2 as the last
                    // handled value; the new job is not listed yet, so it is skipped.
                    updateNotifications(-2L);
                    job.notification = builder;
                    // The job is listed before dispatchJob, so a checkStopService reached through
                    // setJobState during the CREATED step already sees it.
                    jobs.add(job);
                    jobRegistry.put(pid, job);
                    dispatchJob(job);
                    // Starts the worker thread if there is none or its handler has stopped.
                    ensureWorkerThread();
                }
            }
        } else if (action == CANCEL_REQUEST) {
            removeDownload(intent.getStringExtra("pid"));
        }

        // Only a newly created job gets its own foreground notification. Any other start, such as
        // a cancel or a duplicate, shows the placeholder and stops only when no job is left active.
        if (builder != null) {
            startForeground(registerNotification(builder), builder.build());
        } else {
            startForeground(FOREGROUND_ID, buildNotification(null).build());
            checkStopService();
        }
        return START_STICKY;
    }

    /**
     * Ids come from idCounter, so each registered builder gets a fresh id above FOREGROUND_ID.
     */
    private int registerNotification(NotificationCompat.Builder builder) {
        int id = idCounter.incrementAndGet();
        pendingNotifications.add(builder);
        notificationIds.put(builder, id);
        return id;
    }

    /**
     * Tears down everything the service holds; called from onDestroy, from checkStopService when
     * nothing is left active, and when onStartCommand finds no Products.
     */
    private void releaseResources() {
        cancelInfoRequest();
        cancelTasks();
        clearPending();
        stopHashingThread();
        // Each posted job notification is cancelled by its registered id before the maps are
        // cleared, so none stays shown after the service stops.
        if (!pendingNotifications.isEmpty()) {
            for (NotificationCompat.Builder notification : pendingNotifications) {
                Integer id = notificationIds.get(notification);
                if (id != null)
                    notificationCompat.cancel(id);
            }
            pendingNotifications.clear();
            notificationIds.clear();
        }
        if (products != null) {
            products.close();
            products = null;
        }
    }

    private void clearPending() {

    }

    /**
     * Both hashing tasks are cancelled with interruption; failures are printed and each field is
     * nulled regardless.
     */
    private void cancelTasks() {
        if (preHashTask != null) {
            try {
                preHashTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            preHashTask = null;
        }
        if (hashTask != null) {
            try {
                hashTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            hashTask = null;
        }
    }

    /**
     * The thread is asked to quit but the field is kept. ensureWorkerThread replaces it once
     * isHandlerActive reports false.
     */
    private void stopHashingThread() {
        if (hashingThread != null) {
            try {
                hashingThread.quit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogHelper.verbose(TAG, "Service onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Bumps the observed value; updateNotifications then redraws every job's notification once per
     * new value.
     */
    public void refreshProgress() {
        progressObservable.increment();
    }

    @Override
    public LatestValue<DownloadItemMap> observeDownloads() {
        return progressObservable;
    }

    /**
     * Redraws each job's builder from its status and reposts it under its registered id. Nothing
     * happens without registered builders or jobs, before onCreate sets notificationCompat, or for
     * a repeated or -1 value. Statuses with no case here keep their last text but are still
     * reposted.
     */
    private void updateNotifications(Long value) {
        if (pendingNotifications.isEmpty() || StringUtils.isNullOrEmpty(jobs) || notificationCompat == null || value == lastUpdateValue || value == -1)
            return;
        lastUpdateValue = value;

        for (DownloadItem job : jobs) {
            NotificationCompat.Builder notification = job.notification;
            if (notification == null)
                continue;

            switch (job.status) {
                // CREATED and REQUESTING also set the tap action, whose target depends on whether
                // the job is an app job.
                case CREATED -> {
                    notification.setContentTitle(job.fileName)
                            .setContentText("دریافت مجموعه...")
                            .setProgress(0, 0, false);
                    setContentIntent(notification,job);
                }
                case REQUESTING -> {
                    notification.setContentTitle(job.fileName)
                            .setContentText("برقراری ارتباط...")
                            .setProgress(0, 0, true);
                    setContentIntent(notification,job);
                }
                case REQUEST_ERROR -> {
                    notification.setContentTitle(job.fileName)
                            .setContentText("خطا در برقراری ارتباط");
                }
                case PRESTART -> {
                    notification.setContentTitle(job.fileName)
                            .setContentText("برقراری ارتباط...")
                            .setProgress(0, 0, true);
                }
                case PRESTART_HASHING -> notification.setContentTitle(job.fileName)
                        .setContentText("بررسی فایلها...")
                        .setProgress(0, 0, true);

                case PRESTART_HASHED -> {
                    notification.setContentTitle(job.fileName)
                            .setSubText(job.getSizeText())
                            .setContentText("برقراری ارتباط...")
                            .setProgress(0, 0, true);
                }
                // With both byte counts known, the bar shows their percentage out of 100; if
                // either is null it shows an indeterminate bar instead.
                case DOWNLOADING -> {
                    Long total = job.getTotalBytes();
                    Long progress = job.getDownloadedBytes();
                    if (total != null && progress != null) {
                        LogHelper.verbose(TAG, "total is " + total + "current :" + progress);
                        int percent = StringUtils.percentage(progress, total);
                        notification
                                .setContentText("در حال دانلود")
                                .setSubText(job.getSizeText())
                                .setProgress(100, percent, false);
                    } else {
                        notification
                                .setContentText("در حال دانلود")
                                .setSubText(job.getSizeText())
                                .setProgress(100, 0, true);
                    }
                }
                case DOWNLOAD_FINISHED -> {
                    notification
                            .setContentTitle(job.fileName)
                            .setContentText("بررسی فایلها...")
                            .setProgress(0, 0, true);
                }
                case POSTDOWNLOAD_HASHING -> notification
                        .setContentTitle(job.fileName)
                        .setContentText("بررسی فایلها...")
                        .setProgress(0, 0, true);

                case POSTDOWNLOAD_HASHED -> notification
                        .setContentTitle(job.fileName)
                        .setContentText("دانلود به پایان رسید.")
                        .setProgress(0, 0, false);

                case COMPLETED -> notification
                        .setContentTitle(job.fileName)
                        .setContentText("دانلود به پایان رسید.")
                        .setProgress(0, 0, false);
            }
            Integer id = notificationIds.get(notification);
            if (id != null) {
                notificationCompat.notify(id, notification.build());
            }
        }
    }

    /**
     * A tap opens MainActivity for an app job or ProductInfo otherwise, both with the pid as the
     * "bundle" extra; a null job or empty pid leaves the builder unchanged, as for the
     * placeholder.
     */
    private void setContentIntent(NotificationCompat.Builder notification,DownloadItem job) {
        if (job!=null && !StringUtils.isEmpty(job.title)) {
            if (job.queued) {
                Intent mainIntent = new Intent(AppContext.getContext(), MainActivity.class);
                LogHelper.infoFor(this, "pid is " + job.title);
                mainIntent.putExtra("bundle", job.title);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // API 31+ requires a mutability flag on PendingIntents. Each job uses a request
                // code taken from its pid, so jobs get separate tokens and FLAG_UPDATE_CURRENT
                // only refreshes the job's own pid.
                notification.setContentIntent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getActivity(AppContext.getContext(), job.title.hashCode(), mainIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.getActivity(AppContext.getContext(), job.title.hashCode(), mainIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                Intent productInfoIntent = new Intent(AppContext.getContext(), ProductInfo.class);
                LogHelper.infoFor(this, "pid is " + job.title);
                productInfoIntent.putExtra("bundle", job.title);
                productInfoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                notification.setContentIntent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getActivity(AppContext.getContext(), job.title.hashCode(), productInfoIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.getActivity(AppContext.getContext(), job.title.hashCode(), productInfoIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
    }

    /**
     * Merges DownloadManager rows into the persisted records, then recomputes each downloading
     * job's byte count and outcome. Rows whose record or owning job is unknown, or whose job is no
     * longer DOWNLOADING, are skipped; the status codes are DownloadManager's STATUS_ values.
     */
    public void applyDownloadStatus(List<DownloadRow> rows) {
        Products control = getProducts();
        if (control == null)
            return;
        Realm realm = control.getRealm();
        if (realm == null) return;
        for (DownloadRow row : rows) {
            PersistedDownload file = downloadHelper.findByDownloadId(row.getId());
            if (file == null)
                continue;

            DownloadItem job = findJobByFile(file);
            if (job == null) continue;
            if (job.status != DownloadStatus.DOWNLOADING) continue;

            // Each case writes at most one state per row, in its own transaction; a record already
            // in the target state skips the write through continue, which moves on to the next
            // row. A successful row turns a record still in progress into state 7, which the
            // second pass counts as complete.
            switch (row.getStatus()) {
                case 2 -> // RUNNING
                        realm.executeTransaction(r -> applyProgress(file, row, job, r));
                case 4 -> { // PAUSED
                    if (file.getState() == 5) continue;
                    realm.executeTransaction(r -> markPaused(file, r));
                }
                case 8 -> { // SUCCESS
                    if (file.isInProgress()) {
                        realm.executeTransaction(r -> markFailing(file, r));
                    }
                }
                case 1 -> { // PENDING
                    if (file.getState() == 3) continue;
                    realm.executeTransaction(r -> markVerifying(file, r));
                }
                case 16 -> { // FAILED
                    if (file.getState() == 6) continue;
                    realm.executeTransaction(r -> markFileFailed(file, r));
                }
            }
        }

        // Second pass: a job's downloaded bytes are the sum of the byte counts applyProgress
        // stored, over records in progress or done. A job with any record in progress stays
        // DOWNLOADING; otherwise records all in state 6 end it in ERROR, records all in state 7 or
        // 11 finish it, and a mix just refreshes.
        for (DownloadItem job : jobs) {
            RealmResults<PersistedDownload> files = job.records;
            if (files == null) continue;

            long total = 0;
            boolean hasActive = false;
            boolean allFailed = true;
            // Example: records in states 7, 11 and 7, none in progress, give allComplete and move
            // the job to DOWNLOAD_FINISHED; states 6 and 7, none in progress, set neither flag and
            // only refresh. An empty record list keeps allFailed true and ends in ERROR.
            boolean allComplete = true;

            for (PersistedDownload file : files) {
                if (job.status != DownloadStatus.DOWNLOADING)
                    continue;

                if (file.isInProgressOrDone())
                    total += file.getPriority();
                int st = file.getState();
                if (file.isInProgress()) hasActive = true;
                if (st != 6) allFailed = false; // not FAILED
                if (st != 7 && st != 11) allComplete = false;
            }

            LogHelper.verbose(TAG, "downloading : " + total + " from " + job.getTotalBytes());
            job.setDownloadedBytes(total);
            if (hasActive) {
                refreshProgress();
                continue;
            }
            if (job.status == DownloadStatus.DOWNLOADING) {
                if (allFailed)
                    setJobState(job, DownloadStatus.ERROR);
                else if (allComplete) {
                    setJobState(job, DownloadStatus.DOWNLOAD_FINISHED);
                    // dispatchJob turns DOWNLOAD_FINISHED into POSTDOWNLOAD_HASHING, then either
                    // completes an app job or starts the post-download hashing task.
                    dispatchJob(job);
                } else refreshProgress();
            }
        }
    }

    /**
     * Syncs a product's labels with the server file list by mark and sweep: every label is pinned,
     * each listed file unpins its label or creates one, and labels still pinned afterwards are
     * deleted. Example: stored labels a and b with server files a and c leave a updated, c created
     * and b deleted.
     */
    private static void markFilesForDownload(Product pr, DownloadItem ji, Realm realm, boolean update, Realm r) {
        pr.getImages().where().findAll().setBoolean("pinned", true);

        long size = 0;
        for (ProductFile file : ji.connection.files) {
            size += file.size;
            Label img = pr.getImages().where().equalTo("name", file.filename).findFirst();

            // When update is on and the stored hash differs from the server's, the old local file
            // is deleted before the label takes the new hash.
            if (img == null) {
                img = realm.createObject(Label.class);
                img.setName(file.filename);
                pr.getImages().add(img);
            } else if (update && StringUtils.differs(img.getDescription(), file.hash)) {
                // the stored file is outdated, remove it
                File prev = AppContext.findInternalFile(BundlePaths.getFilePath(ji.title, file.filename));
                if (prev != null)
                    prev.delete();
            }
            img.setDescription(file.hash);
            img.setPosition(file.version);
            img.setPinned(false);
        }
        pr.getImages().where().equalTo("pinned", Boolean.TRUE).findAll().deleteAllFromRealm();

        // The summed size becomes the job's lastUpdate; sizes 100 and 250 give 350, and a total of
        // 0 stores null.
        ji.lastUpdate = size > 0 ? size : null;

        // An empty key from the server leaves the product's key as it was; a different one
        // replaces it.
        if (StringUtils.hasText(ji.connection.key)) {
            if (StringUtils.differs(pr.getKey(), ji.connection.key))
                pr.setKey(ji.connection.key);
        }
    }

    /**
     * State 6 is the one the second pass of applyDownloadStatus counts as failed; the downloaded
     * size is set to -1.
     */
    private static void markFileFailed(PersistedDownload file, Realm r) {
        file.setState(6);
        file.setDownloadedSize(-1L);
    }

    /**
     * Marks the record state 4, copies a positive row total when it changed, and stores the row's
     * downloaded bytes through setPriority, which is the value the second pass sums. For an app
     * job whose total is still unknown, the first positive row total becomes both lastUpdate and
     * its total bytes.
     */
    private static void applyProgress(PersistedDownload download, DownloadRow row, DownloadItem job, Realm realm) {
        if (download.getState() != 4)
            download.setState(4);
        if (row.getTotal() > 0 && download.getTotalSize() != row.getTotal())
            download.setTotalSize(row.getTotal());
        if (job.queued && row.getTotal() > 0 && job.getTotalBytes() == null) {
            job.lastUpdate = (long) row.getTotal();
            job.setTotalBytes(row.getTotal());
        }
        download.setPriority(row.getDownloaded());
    }

    /**
     * Each of these static helpers is a transaction body; the Realm parameter only matches the
     * executeTransaction lambda.
     */
    private static void deleteAllRecords(RealmResults<PersistedDownload> records, Realm r) {
        records.deleteAllFromRealm();
    }

    private static void deleteDownload(PersistedDownload download, Realm r) {
        download.deleteFromRealm();
    }

    private static void markPaused(PersistedDownload download, Realm r) {
        download.setState(5);
    }

    private static void markVerifying(PersistedDownload download, Realm r) {
        download.setState(3);
    }

    private static void markFailing(PersistedDownload download, Realm r) {
        download.setState(7);
    }

    /**
     * Advances a job from its current status; a null status or one with no case does nothing. It
     * is called after each step that leaves a job ready for its next action.
     */
    protected void dispatchJob(DownloadItem job) {
        if (job.status == null)
            return;

        switch (job.status) {
            // A failed trySend ends the job in REQUEST_ERROR straight away.
            case CREATED -> {
                if (!startInfoRequest(job)) {
                    LogHelper.errorFor(this, "error in sending job");
                    setJobState(job, DownloadStatus.REQUEST_ERROR);
                }
            }
            case PRESTART -> {
                setJobState(job, DownloadStatus.PRESTART_HASHING);
                startPreHashing(job);
            }
            // App jobs download into the public Downloads directory; product jobs go into their
            // bundle folders.
            case PRESTART_HASHED -> {
                if (job.queued)
                    startAppDownload(job);
                else
                    startFileDownload(job);
            }
            // POSTDOWNLOAD_HASHING is set for both kinds first; an app job then goes straight to
            // COMPLETED without hashing.
            case DOWNLOAD_FINISHED -> {
                setJobState(job, DownloadStatus.POSTDOWNLOAD_HASHING);
                if (job.queued) {
                    LogHelper.infoFor(this, "download finished " + job);
                    setJobState(job, DownloadStatus.COMPLETED);
                } else
                    startPostDownloadHashing(job);
            }
            case POSTDOWNLOAD_HASHED -> finishDownload(job);
        }
    }

    private void startPostDownloadHashing(DownloadItem job) {
        hashTask = new ProductDownloadTask(this, job);
        hashTask.execute();
    }

    private void startPreHashing(DownloadItem job) {
        preHashTask = new ir.sybevio.root.connect.ProductDownloadTask2(this, job);
        preHashTask.execute();
    }

    /**
     * Each state change redraws notifications; a terminal state also runs checkStopService, which
     * stops the service when no job remains active.
     */
    public void setJobState(DownloadItem job, DownloadStatus state) {
        LogHelper.infoFor(this, job.title + " " + state);
        job.status = state;
        refreshProgress();
        if (state.isTerminal()) {
            checkStopService();
        }
    }

    /**
     * Completes a product job once all its persisted records are in state 11, or none are left.
     * The records are then deleted, the product or demo is added with the server version, and the
     * job becomes COMPLETED. Any other record state marks the product unavailable and ends the job
     * in ERROR.
     */
    private void finishDownload(DownloadItem job) {
        if (products == null || downloadHelper == null) {
            LogHelper.errorFor(this, "products/cntrl are empty");
            setJobState(job, DownloadStatus.ERROR);
            return;
        }
        Product pr = job.book;
        if (pr == null) {
            LogHelper.errorFor(this, "product not found");
            setJobState(job, DownloadStatus.ERROR);
            return;
        }
        Realm realm = products.getRealm();

        RealmResults<PersistedDownload> records = downloadHelper.findByProduct(job.title);
        // state starts at 11 and drops to 0 at the first record in another state; states 11, 11
        // and 7 give 0.
        int state = 11;
        for (PersistedDownload file : records) {
            if (file.getState() != state) {
                state = 0;
                break;
            }
        }
        if (records.isEmpty() || state == 11) {
            realm.executeTransaction(r -> deleteAllRecords(records, r));

            if (job.selected)
                products.addDemo(pr, true);
            else
                products.addProduct(pr);

            products.setVersion(job.title, job.connection.version);
            setJobState(job, DownloadStatus.COMPLETED);
            AppContext.notifyChanged();
        } else {
            products.setAvailable(pr, false);
            LogHelper.errorFor(this, "some files are failed");
            setJobState(job, DownloadStatus.ERROR);
        }
    }

    /**
     * Linear search over each job's record results; returns the first job whose results contain
     * the record, or null.
     */
    private DownloadItem findJobByFile(PersistedDownload file) {
        for (DownloadItem job : jobs) {
            RealmResults<PersistedDownload> files = job.records;
            if (files != null && files.contains(file))
                return job;
        }
        return null;
    }

    /**
     * Returns true when a new job may be created for the pid: there was none, or the old one was
     * terminal and has been dropped from both collections with its notification cancelled. An
     * unfinished job makes it return false.
     */
    private boolean removeFinishedJob(DownloadItem job) {
        if (job == null)
            return true;

        if (job.status.isTerminal()) {
            jobs.remove(job);
            jobRegistry.remove(job.title);
            NotificationCompat.Builder notification = job.notification;
            if (notification != null) {
                Integer id = notificationIds.remove(notification);
                pendingNotifications.remove(job.notification);
                if (id != null)
                    notificationCompat.cancel(id);
            }
            return true;
        }
        return false;
    }

    /**
     * Cancels a job: each record is removed from the DownloadManager queue through downloadHelper,
     * keyed by its stored downloaded size, and its Realm record is deleted only when that removal
     * returns 1.
     */
    private void removeJob(DownloadItem job) {
        RealmResults<PersistedDownload> records = job.records;
        if (records != null) {
            for (PersistedDownload file : records) {
                if (downloadHelper.removeDownload(file.getDownloadedSize()) == 1) {
                    downloadHelper.getRealm().executeTransaction(r -> deleteDownload(file, r));
                }
            }
        }
        // CANCELED is set before the first checkStopService, so that check sees the still-listed
        // job in its new status; the second check runs after it is gone from both collections.
        job.status = DownloadStatus.CANCELED;
        checkStopService();

        jobs.remove(job);

        jobRegistry.remove(job.title);
        checkStopService();
        refreshProgress();
    }

    private void removeNotification(NotificationCompat.Builder notification) {
        Integer id = notificationIds.remove(notification);
        pendingNotifications.remove(notification);
        if (id != null)
            notificationCompat.cancel(id);
    }

    /**
     * Removes the notification of every job whose status isn't active, and stops the service,
     * releasing everything, when no job is active or no job notification is left. Example: with
     * one COMPLETED and one DOWNLOADING job, only the first notification goes and the service
     * keeps running.
     */
    private void checkStopService() {
        boolean shouldStop = true;

        if (StringUtils.hasItems(jobs)) {
            for (DownloadItem ji : jobs) {
                if (ji.status.isActive()) //not to remove
                    shouldStop = false;
                else {
                    if (ji.notification != null && notificationIds.containsKey(ji.notification))
                        removeNotification(ji.notification);
                }
            }
        }
        if (shouldStop || pendingNotifications.isEmpty()) {
            stopSelf();
            // The true argument also removes the foreground notification.
            stopForeground(true);
            releaseResources();
        }
    }

    /**
     * Returns the first job for the pid in any status, finished ones included; hasDownload and
     * removeDownload only match active jobs.
     */
    @Override
    public DownloadItem findDownload(String product) {
        for (DownloadItem ji : jobs) {
            if (StringUtils.areEqual(product, ji.title))
                return ji;
        }
        return null;
    }

    @Override
    public boolean hasDownload(String pid) {
        if (StringUtils.isNullOrEmpty(jobs))
            return false;
        for (DownloadItem ji : jobs) {
            if (StringUtils.areEqual(pid, ji.title) && ji.status.isActive())
                return true;
        }
        return false;
    }

    @Override
    public void removeDownload(String pid) {
        // Only the first active job for the pid is cancelled; a finished job with the same pid is
        // left for removeFinishedJob.
        if (StringUtils.isEmpty(pid) || StringUtils.isNullOrEmpty(jobs))
            return;
        for (DownloadItem ji : jobs) {
            if (StringUtils.areEqual(pid, ji.title) && ji.status.isActive()) {
                removeJob(ji);
                return;
            }
        }
    }

    /**
     * stopHashingThread keeps the old reference, so an inactive handler is detected here and the
     * thread replaced.
     */
    private void ensureWorkerThread() {
        if (hashingThread == null) {
            hashingThread = new DownloadProductThread(this);
            hashingThread.start();
        } else if (!hashingThread.isHandlerActive()) {
            this.stopHashingThread();
            hashingThread = new DownloadProductThread(this);
            hashingThread.start();
        }
    }

    /**
     * Builds a job's notification, or the placeholder when job is null, with a Cancel action that
     * restarts this service with CANCEL_REQUEST and the pid. Each pid's hash is the request code,
     * so cancel intents of different jobs don't replace each other; the placeholder uses 0 and
     * carries no pid.
     */
    private NotificationCompat.Builder buildNotification(DownloadItem job) {
        String channelId = ensureDownloadChannel();
        Intent cancelIntent = new Intent(AppContext.getContext(), DownloadProductService2.class);
        cancelIntent.putExtra("action", DownloadProductService2.CANCEL_REQUEST);
        if (job != null && job.title != null)
            cancelIntent.putExtra("pid", job.title);

        PendingIntent pendingIntent = null;
        int requestCode = job != null && job.title != null ? job.title.hashCode() : 0;
        // On API 26 and up the cancel is sent with getForegroundService, which needs the service
        // to call startForeground, and onStartCommand does so on every path. API 31 and up also
        // require a mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.getForegroundService(AppContext.getContext(), requestCode, cancelIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                    : PendingIntent.getForegroundService(AppContext.getContext(), requestCode, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getService(AppContext.getContext(), requestCode, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .addAction(new NotificationCompat.Action(R.drawable.close_circle, "Cancel Download", pendingIntent))
                .setOngoing(true);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notification_download));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setSmallIcon(R.drawable.notification_download);
        setContentIntent(notificationBuilder, job);
        return notificationBuilder;
    }

    private boolean startInfoRequest(DownloadItem job) {
        // A new request replaces the previous one, which is cancelled only when its job no
        // longer waits for a reply.
        if (infoRequest != null && infoRequest.job.status != DownloadStatus.REQUESTING)
            cancelInfoRequest();
        infoRequest = new BoughtInfoRequest(job);
        // False from trySend makes dispatchJob set REQUEST_ERROR.
        return infoRequest.trySend();
    }

    /**
     * Creates the job's bundle folder in storage and picks location 1, or else internal storage,
     * for a second folder, then queues each record in state 2 under the reply's base path. URLs
     * ending in ".pdb" go to the second folder and all others to the package folder. Example: base
     * "base/" and record "x.pdb" request "base/x.pdb" into the second folder.
     */
    private void startFileDownload(DownloadItem ji) {
        LogHelper.debugFor(this, "download started");

        String path = BundlePaths.getFilePathWithDemo(ji.title, "", ji.selected);
        File packageFolder = AppContext.getStorageFile(path);
        if (!packageFolder.isDirectory())
            packageFolder.mkdirs();

        File expansionFolder = AppContext.findFileInLocation(path, 1); //this can be null
        if (expansionFolder == null) {
            expansionFolder = AppContext.getInternalFile(path); //in this case, download to internal
            expansionFolder.mkdirs();
        }
        // mkdirs results aren't checked; the job fails only when neither folder is a directory
        // afterwards.
        if (!packageFolder.isDirectory() && !expansionFolder.isDirectory()) {
            LogHelper.errorFor(this, "can't create folder " + path);
            setJobState(ji, DownloadStatus.ERROR);
            return;
        }

        final String externalPath = packageFolder.getAbsolutePath();
        final String internalPath = expansionFolder.getAbsolutePath();

        // A job with no records ends in ERROR instead of entering DOWNLOADING with nothing queued.
        if (StringUtils.isNullOrEmpty(ji.records)) {
            setJobState(ji, DownloadStatus.ERROR);
            return;
        }
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        for (PersistedDownload file : ji.records) {
            // Only records in state 2 are queued; all others are skipped.
            if (file.getState() != 2)
                continue;
            String filename = ji.path + file.getUrl();
            String destination = file.getUrl().endsWith(".pdb") ? internalPath : externalPath;
            LogHelper.debugFor(this, "download: " + filename);
            downloadHelper.enqueueDownload(file, filename, destination, dm, this, null);
        }
        // The byte count is reset so the notification starts from 0 before the first
        // applyDownloadStatus pass.
        ji.setDownloadedBytes(0L);
        setJobState(ji, DownloadStatus.DOWNLOADING);
    }

    /**
     * Queues an app job's state-2 records, prefixed with the same base path, into the public
     * Downloads directory with no bundle folder, then enters DOWNLOADING.
     */
    private void startAppDownload(DownloadItem ji) {
        LogHelper.debugFor(this, "download app started");
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        for (PersistedDownload file : ji.records) {
            if (file.getState() != 2)
                continue;
            String path = ji.path + file.getUrl();
            LogHelper.debugFor(this, "download: " + path);
            downloadHelper.enqueueDownload(file, path, "", dm, this, Environment.DIRECTORY_DOWNLOADS);
        }
        ji.setDownloadedBytes(0L);
        setJobState(ji, DownloadStatus.DOWNLOADING);
    }
}
