/*
 * Runs in the background after the system DownloadManager has fetched a product's files, moving
 * each finished file into place and verifying it. For every download record of the product, it
 * copies the file out of the provider, deletes the provider's copy, and checks the size and a hex
 * hash against the record. Each outcome is stored as a state in Realm. Afterwards it removes all
 * of the product's DownloadManager entries, clears two locations unless the job says to keep them,
 * refreshes the repository, and on the main thread hands the job back to the service.
 */
package ir.sybevio.root.connect

import action.BundlePaths
import android.app.DownloadManager
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import app.download.DownloadItem
import app.download.DownloadStatus
import ir.sybevio.inside.sharedlibs.resources.FileUtils
import ir.sybevio.root.products.Products
import model2.DownloadRepository
import app.network.FileHasher
import app.util.AppContext
import app.util.LogHelper
import app.util.StringUtils
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.ref.WeakReference

class ProductDownloadTask(parent: DownloadProductService2, private val job: DownloadItem) :
    AsyncTask<Void, Int, Boolean>() {

    /**
     * Held weakly so the task does not keep a destroyed service alive; both callbacks quit early
     * once it has been collected.
     */
    private val serviceRef = WeakReference(parent)

    private val isWifiOnly = job.hashed
    private val keepDownloads = job.selected
    private val pid = job.title

    override fun onPostExecute(result: Boolean) {
        // Marks the job as post-download hashed whatever the result was, then passes it back to
        // the service for dispatch.
        val service = serviceRef.get() ?: return
        service.setJobState(job, DownloadStatus.POSTDOWNLOAD_HASHED)
        service.dispatchJob(job)
    }

    override fun doInBackground(vararg params: Void?): Boolean {
        val repo = Products.getInstance() ?: return false
        val service = serviceRef.get() ?: return false

        val realm = repo.realm
        val serviceDm =
            service.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val downloadRepo = DownloadRepository(realm, serviceDm)

        val downloads = downloadRepo.findByProduct(job.title)

        val contentResolver: ContentResolver = AppContext.getContext().contentResolver

        // A snapshot keeps the iteration fixed while the transactions below change each record's
        // state.
        val snapshot = downloads.createSnapshot()

        for (pField in snapshot) {
            if (!pField.isInProgressOrDone) continue

            // The record's downloadedSize holds the DownloadManager id, used for the cursor query
            // here and for removal at the end.
            val dmId: Long = pField.downloadedSize

            // Records already at 11, the value written after a matching hash, are skipped, so a
            // rerun does not copy them again.
            if (pField.state == 11) {
                continue
            }

            realm.executeTransaction {
                pField.state = 8
            }

            // No cursor means the system has no row for this id. The record is marked 6, the value
            // that every failure path below writes.
            val cursor = downloadRepo.queryCursorById(dmId)
            if (cursor == null) {
                realm.executeTransaction {
                    pField.state = 6
                }
                continue
            }

            val columnIndex: Int =
                cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
            val uriString: String? = cursor.getString(columnIndex)
            cursor.close()

            if (uriString.isNullOrEmpty()) {
                continue
            }

            val uri = Uri.parse(uriString)

            // The record's errorMessage is used as the target directory and its url as the file
            // name.
            val toFile =
                java.io.File(pField.errorMessage, pField.url)

            // Copy the downloaded file out of the download provider, then remove the original
            while (true) {
                // Every path ends in break, so the body runs once. Breaking on a failure also
                // skips deleting the provider's original.
                try {
                    val fd = contentResolver.openFileDescriptor(uri, "r")
                    if (fd == null) {
                        realm.executeTransaction {
                            pField.state = 6
                        }
                        LogHelper.warnFor(this, "descriptor is null!")
                        break
                    }
                    try {
                        FileUtils.copyFromDescriptor(fd, toFile, true)
                    } finally {
                        fd.close()
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    realm.executeTransaction {
                        pField.state = 6
                    }
                    break
                } catch (e: FileUtils.NoFreeSpace) {
                    e.printStackTrace()
                    realm.executeTransaction {
                        pField.state = 6
                    }
                    break
                } catch (e: IOException) {
                    e.printStackTrace()
                    realm.executeTransaction {
                        pField.state = 6
                    }
                    break
                }
                try {
                    // Turns the content URI into a file URI and deletes the file at its path; if
                    // parsing yields no path, the string itself is used. Failures here are only
                    // logged.
                    val path = uriString.replace("content:", "file:")
                    val deleted = java.io.File(Uri.parse(path).path ?: path).delete()
                    LogHelper.verboseKeyValue(this, "file delete result ", deleted)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                break
            }

            // Also reached after a failed copy, which only breaks the loop, so a missing or short
            // file keeps the record at 6.
            if (!toFile.exists()) {
                LogHelper.verbose("DownloadProductService2", "file not found $toFile")
                realm.executeTransaction {
                    pField.state = 6
                }
                continue
            }
            // totalSize is the expected byte count; any difference, larger or smaller, fails the
            // record.
            if (toFile.length() != pField.totalSize) {
                LogHelper.verbose(
                    "DownloadProductService2",
                    "file size not equal, expected = ${pField.totalSize} , current = ${toFile.length()}"
                )
                realm.executeTransaction {
                    pField.state = 6
                }

                continue
            }

            var hashString: String?
            try {
                hashString =
                    StringUtils.toHex(FileHasher.hash(toFile))
            } catch (e: Exception) {
                e.printStackTrace()
                realm.executeTransaction {
                    pField.state = 6
                }
                continue
            }

            // filePath holds the expected hex digest that the computed one is compared against.
            if (StringUtils.areEqual(pField.filePath, hashString)) {

                LogHelper.info(
                    "DownloadProductService2",
                    "hash ok : ${pField.filePath} == $hashString for file $toFile"
                )
                realm.executeTransaction {
                    pField.state = 11
                }

                // Keep a .pdx copy next to every verified .pdb file
                if (pField.url.endsWith(".pdb")) {
                    // Every ".pdb" in the absolute path is replaced, so /p/book.pdb becomes
                    // /p/book.pdx. A failed copy turns the already verified record to 6.
                    val toFileX = toFile.absolutePath.replace(".pdb", ".pdx")
                    try {
                        FileUtils.copyFile(
                            toFile,
                            java.io.File(toFileX),
                            true
                        )
                    } catch (e: FileUtils.NoFreeSpace) {
                        e.printStackTrace()
                        realm.executeTransaction {
                            pField.state = 6
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        realm.executeTransaction {
                            pField.state = 6
                        }
                    }
                }
            } else {
                LogHelper.info(
                    "DownloadProductService2",
                    "hash failed : ${pField.filePath} != $hashString for file $toFile"
                )
                // A file whose hash does not match is deleted before the record is failed.
                toFile.delete()
                realm.executeTransaction {
                    pField.state = 6
                }
            }
        }

        for (pField in snapshot) {
            // Covers every record, including skipped and failed ones, so all of the product's
            // DownloadManager entries go.
            downloadRepo.removeDownload(pField.downloadedSize)
        }


        if (!keepDownloads) {
            // Locations 1 and 2 are resolved from the same path, and only their contents are
            // deleted.
            val filePath = BundlePaths.getFilePathWithDemo(pid, "", true)
            FileUtils.deleteDirectoryContents(AppContext.findFileInLocation(filePath, 1), false)
            FileUtils.deleteDirectoryContents(AppContext.findFileInLocation(filePath, 2), false)
        }

        // Returns true whenever the repository and service were available, whatever the per-file
        // outcomes.
        repo.refresh()

        return true
    }
}
