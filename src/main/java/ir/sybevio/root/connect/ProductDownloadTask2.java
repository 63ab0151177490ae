/*
 * Reconciles a download request's saved file records with the files on disk and with the system
 * DownloadManager before the request is dispatched again. onPreExecute copies request.records out
 * of Realm into detached objects. doInBackground checks each copy's file hash and DownloadManager
 * status and rewrites the copy's state and stored download id. onPostExecute writes those values
 * back into the matching managed records that are in state 1, sums the size still to fetch, and
 * hands the request back to the service with a new status. The service is held weakly, so each
 * phase stops when it has been released.
 */
package ir.sybevio.root.connect;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import action.BundlePaths;

import app.download.DownloadItem;
import app.download.DownloadStatus;
import app.model2.PersistedDownload;
import app.network.FileHasher;
import app.util.AppContext;
import app.util.LogHelper;
import app.util.StringUtils;

import io.realm.Realm;

import ir.sybevio.root.products.Products;

import model2.DownloadRepository;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class ProductDownloadTask2 extends AsyncTask<Void, Integer, Boolean> {
    /**
     * A weak reference does not keep the service alive while the task runs, so get() can return
     * null in any phase.
     */
    private final WeakReference<DownloadProductService2> serviceRef;
    private final DownloadItem request;
    private final String basePath;

    /**
     * Detached copies made in onPreExecute; stays null when the request has no records, and
     * doInBackground then returns false.
     */
    private List<PersistedDownload> downloads;

    public ProductDownloadTask2(DownloadProductService2 service, DownloadItem request) {
        this.serviceRef = new WeakReference<>(service);
        this.request = request;
        // The request title is used as the root folder for every BundlePaths lookup below.
        this.basePath = request.title;
    }

    /**
     * A download id of -1 means nothing is queued in DownloadManager for this record; state 2 puts
     * it back among the files to fetch.
     */
    private static void resetDownload(PersistedDownload download, Realm realm) {
        download.setDownloadedSize(-1L);
        download.setState(2);
    }

    /**
     * Copies only the download id and state, and only when they differ; with a managed dest this
     * must run inside a Realm transaction.
     */
    private static void updateDownload(PersistedDownload dest, PersistedDownload src, Realm realm) {
        if (dest.getDownloadedSize() != src.getDownloadedSize()) {
            dest.setDownloadedSize(src.getDownloadedSize());
        }

        if (dest.getState() != src.getState()) {
            dest.setState(src.getState());
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        DownloadProductService2 service = serviceRef.get();
        // downloads is null when onPreExecute found no records or could not reach the products
        // Realm.
        if (service == null || downloads == null) {
            return Boolean.FALSE;
        }

        Products products = Products.getInstance();
        if (products == null) {
            return Boolean.FALSE;
        }

        // This Realm belongs to the Products instance, which is closed after the loop.
        Realm realm = products.getRealm();

        DownloadManager dm = (DownloadManager) service.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadRepository downloadRepository = new DownloadRepository(realm, dm);
        for (PersistedDownload download : downloads) {
            // The path is built from basePath, the record's url and request.selected.
            File file = AppContext.findInternalFile(BundlePaths.getFilePathWithDemo(basePath, download.getUrl(), request.selected));
            // A missing or empty file cannot be hashed, so the record goes straight back to state
            // 2.
            if (file == null || file.length() <= 0) {
                download.setState(2);
                continue;
            }

            // The record's filePath value is compared with the file's hex hash, so that field
            // holds the expected hash; a match means the file is complete.
            String hash = StringUtils.toHex(FileHasher.hash(file));
            if (StringUtils.areEqual(hash, download.getFilePath())) {
                LogHelper.verbose("DownloadProductService2", "file " + download + " with hash " + hash
                        + " dismissed from download");
                //was successfully downloaded. lets skip it.
                download.setState(11);
                download.setDownloadedSize(-1L);
                continue;
            }

            // In a hashed request a hash mismatch discards the file; setting the id to -1 also
            // skips the DownloadManager check below.
            if (request.hashed) {
                LogHelper.verbose("DownloadProductService2", "file " + download + " with hash " + hash
                        + " removed for redownload");
                //must be redownloaded
                file.delete();
                download.setState(2);
                download.setDownloadedSize(-1L);
            }

            // A positive value is the DownloadManager id from an earlier enqueue.
            if (download.getDownloadedSize() > 0) {
                //already queued. get download progress
                Cursor cursor = downloadRepository.queryCursorById(download.getDownloadedSize());
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);

                    // Pending, running, paused and successful are mapped to a record state; a
                    // failed download is removed from DownloadManager and reset so it can be
                    // queued again; any other status leaves the record as it is.
                    switch (status) {
                        case DownloadManager.STATUS_PENDING:
                        case DownloadManager.STATUS_RUNNING:
                        case DownloadManager.STATUS_PAUSED:
                        case DownloadManager.STATUS_SUCCESSFUL:
                            download.setState(PersistedDownload.mapStatusCode(status));
                            break;

                        case DownloadManager.STATUS_FAILED:
                            dm.remove(download.getDownloadedSize());
                            download.setDownloadedSize(-1L);
                            download.setState(2);
                            break;
                    }

                    cursor.close();

                } else {
                    //item not found. reset
                    realm.executeTransaction(realmInstance -> resetDownload(download, realmInstance));
                }
            }
        }

        // Releases the Products instance taken above.
        products.close();

        // Success here means the scan ran, even if some records were reset.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        Realm realm;
        try {
            // A released service gives a NullPointerException here, which is caught, and the
            // request is then neither updated nor dispatched.
            realm = serviceRef.get().getProducts().getRealm();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (request.records == null || downloads == null) {
            return;
        }

        for (PersistedDownload download : downloads) {
            // Records are matched by their filePath (hash) value, and only managed records still
            // in state 1 take the new values.
            PersistedDownload cachedRecord = request.records.where()
                    .equalTo("filePath", download.getFilePath())
                    .findFirst();
            if (cachedRecord != null && cachedRecord.isValid() && cachedRecord.getState() == 1) {
                realm.executeTransaction(realmInstance -> updateDownload(cachedRecord, download, realmInstance));
            }
        }

        DownloadProductService2 service = serviceRef.get();
        if (service == null) {
            return;
        }

        // A null result counts as failure.
        if (StringUtils.orDefault(success, false)) {
            long totalSizeNeeded = 0;
            // Example: two records in progress of 300 and 200 bytes give 500 and status
            // PRESTART_HASHED; with none in progress the total is 0 and the status is
            // DOWNLOAD_FINISHED.
            for (PersistedDownload download : request.records) {
                if (download.isInProgress()) {
                    totalSizeNeeded += download.getTotalSize();
                }
            }

            request.setTotalBytes(totalSizeNeeded);
            request.status = totalSizeNeeded > 0 ? DownloadStatus.PRESTART_HASHED : DownloadStatus.DOWNLOAD_FINISHED;
            service.refreshProgress();
            service.dispatchJob(request);
        } else {
            service.setJobState(request, DownloadStatus.ERROR);
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground; with no records, downloads stays null and
        // the task ends without changing the request.
        if (request.records == null) {
            return;
        }

        Realm realm;
        try {
            realm = serviceRef.get().getProducts().getRealm();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // copyFromRealm returns unmanaged copies that the background thread can read and change
        // without a transaction.
        downloads = request.records != null ? realm.copyFromRealm(request.records) : null;
    }
}
