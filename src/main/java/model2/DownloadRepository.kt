/*
 * Keeps Realm PersistedDownload records in step with DownloadManager for one Realm instance. A
 * record links to its product through book and stores a file key in filePath and an integer state.
 * Its downloadedSize holds the DownloadManager id, with -1 marking a record not yet enqueued.
 * startDownload and syncFiles replace or upsert a product's records, and enqueueDownload submits
 * one record and stores its id. queryActiveCursor turns all records with positive ids into one
 * DownloadManager cursor for the poll thread. Every write happens inside a Realm transaction on
 * this instance.
 */
package model2

import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import android.net.Uri
import app.download.DownloadItem
import app.model2.PersistedDownload
import app.model2.Product
import app.util.LogHelper
import io.realm.Realm
import io.realm.RealmResults
import ir.sybevio.root.connection.ProductFile

class DownloadRepository(val realm: Realm, private val downloadManager: DownloadManager) {



    /** Find the download rows of a product by its pid. */
    fun findByProduct(pid: String): RealmResults<PersistedDownload> {
        // Matches on the title of the linked product, which startDownload and syncFiles pass as
        // pid.
        return realm.where(PersistedDownload::class.java)
            .equalTo("book.title", pid)
            .findAll()
    }

    /** Find by actual DownloadManager ID. */
    fun findByDownloadId(downloadId: Long): PersistedDownload? {
        // downloadedSize holds the DownloadManager id stored by enqueueDownload, so this is the
        // field matched here.
        return realm.where(PersistedDownload::class.java)
            .equalTo("downloadedSize", downloadId)
            .findFirst()
    }


    /**
     * Writes target into errorMessage and sets state 3 before enqueueing, then stores the returned
     * id in a second transaction. If enqueue throws, the record keeps state 3 and its old id. The
     * request goes through the dm argument, while removals use the constructor's manager.
     */
    fun enqueueDownload(
        file: PersistedDownload,
        url: String,
        target: String,
        dm: DownloadManager,
        context: Context,
        dirType: String?
    ) {
        val request = DownloadManager.Request(Uri.parse(url))

        request.setDestinationInExternalFilesDir(context, dirType, file.filePath)
        request.setVisibleInDownloadsUi(false)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        request.setTitle(file.filePath)

        realm.executeTransaction {

            file.errorMessage = target
            file.state = 3

        }
        val id = dm.enqueue(request)
        LogHelper.verboseKeyValue(this, "id is ", id)

        realm.executeTransaction {
            file.downloadedSize = id
        }


    }

    /** Sync the stored download rows of a product with its file list, keyed by file hash. */
    fun syncFiles(files: List<ProductFile>, product: Product) {
        val pid = product.title
        val existing = findByProduct(pid)

        // Remove files not in incoming set
        val incomingHashes = files.map { it.hash }.toSet()

        // A snapshot keeps iteration stable while records are deleted. Each removed record first
        // has its manager download removed, which removeDownload skips for non-positive ids.
        existing.createSnapshot().forEach { dl ->
            if (dl.filePath !in incomingHashes) {
                removeDownload(dl.downloadedSize)

                realm.executeTransaction {
                    dl.deleteFromRealm()
                }

            }
        }

        // Insert or update incoming files
        realm.beginTransaction()

        // Lookup is by file hash across all products. A found record whose state is not 0, for
        // example state 3 with id 42, keeps its id and product and only gets a new url, size and
        // state 1. A state 0 record is filled in completely, with id -1.
        for (file in files) {
            val download = realm.where(PersistedDownload::class.java)
                .equalTo("filePath", file.hash)
                .findFirst()
                ?: realm.createObject(PersistedDownload::class.java)

            if (download.state == 0) {
                download.apply {
                    url = file.filename
                    filePath = file.hash
                    totalSize = file.size.toLong()
                    book = product
                    downloadedSize = -1L
                    state = 1
                }
            } else {
                download.apply {
                    url = file.filename
                    totalSize = file.size.toLong()
                    state = 1
                }
            }
        }

        // All upserts commit together in this one transaction.
        realm.commitTransaction()


    }

    /**
     * Attempt to remove an existing download by manager ID.
     * DownloadManager.remove returns count removed (0 if nothing).
     */
    fun removeDownload(id: Long): Int {
        // -1 marks a record that was never enqueued, so non-positive ids return 0 without calling
        // the manager.
        return if (id > 0) {
            downloadManager.remove(id)
        } else {
            0
        }
    }


    /**
     * Returns a cursor already on its first row, or null when no record has a positive id or the
     * manager returns no rows. The caller must close the cursor.
     */
    fun queryActiveCursor(): Cursor? {
        val results = realm.where(PersistedDownload::class.java)
            .greaterThan("downloadedSize", 0)
            .findAll() ?: return null

        val list = mutableListOf<Long>()
        for (f in results) {
            list.add(f.downloadedSize)
        }

        val query = DownloadManager.Query()
        var cursor: Cursor? = null
        if (list.isNotEmpty()) {
            query.setFilterById(*list.toLongArray())
            cursor = downloadManager.query(query)?.let {
                if (it.moveToFirst()) {
                    it
                } else {
                    it.close()
                    null
                }
            }
        }
        return cursor
    }


    /**
     * Same first-row-or-null contract as queryActiveCursor, for a single id; the caller closes a
     * non-null cursor.
     */
    fun queryCursorById(id: Long): Cursor? {
        val query = DownloadManager.Query()
        query.setFilterById(id)
        val q = downloadManager.query(query)

        return q?.let {
            if (it.moveToFirst()) {
                it
            } else {
                it.close()
                null
            }
        }
    }

    /**
     * Deletes every record of the product along with its manager download, then upserts one record
     * keyed by the connection link with state 2. A new or state 0 record also gets size and id -1
     * and the product link.
     */
    fun startDownload(job: DownloadItem, product: Product) {
        val pid = product.title

        /* Remove the product's existing downloads */
        for (download in findByProduct(pid).createSnapshot()) {
            // first remove it from DownloadManager
            removeDownload(download.downloadedSize)

            realm.executeTransaction {
                download.deleteFromRealm()
            }
        }

        realm.executeTransaction {
            val download = realm.where(PersistedDownload::class.java)
                .equalTo("url", job.connection.link)
                .findFirst()
                ?: realm.createObject(PersistedDownload::class.java)

            if (download.state == 0) {

                download.apply {
                    url = job.connection.link
                    filePath = job.connection.link
                    totalSize = -1L
                    book = product
                    downloadedSize = -1L
                    state = 2
                }

            } else {
                download.apply {
                    state = 2
                }
            }
        }
    }

}
