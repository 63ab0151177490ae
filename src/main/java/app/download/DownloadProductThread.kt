/*
 * Runs a background looper that polls DownloadManager about once a second for every download the
 * repository tracks, and passes the results to the service on the main thread. When the looper is
 * ready, onLooperPrepared builds a PollHandler, whose constructor posts the first poll. Each
 * repeating poll reads a cursor from DownloadRepository, turns its rows into DownloadRow values
 * and schedules the next poll. The thread and the handler hold only weak references upward, so
 * once the service is collected the handler stops itself and quits the thread. quit stops the
 * handler before the looper, so queued polls are dropped.
 */
package app.download

import android.app.DownloadManager
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import ir.sybevio.root.connect.DownloadProductService2
import ir.sybevio.root.products.Products
import model2.DownloadRepository
import app.util.AppContext
import app.util.LogHelper
import java.lang.ref.WeakReference

class DownloadProductThread(service: DownloadProductService2) : HandlerThread("DownloadProductServiceHandlerThread") {

        // keep a weak reference to the service instead of an inner class
        private val serviceRef = WeakReference(service)
        /**
         * Null until onLooperPrepared runs on the new thread, and null again after quit, so
         * isHandlerActive reports false in both windows.
         */
        private var handler: PollHandler? = null

        /**
         * Clears the running flag and removes the pending poll before quitting the looper, so any
         * message still delivered returns without doing work.
         */
        override fun quit(): Boolean {
            handler?.stop()
            handler = null
            return super.quit()
        }

        val isHandlerActive: Boolean
            get() = isAlive && handler?.isRunning() == true

        /**
         * Called on this thread once its looper exists. Creating the handler here binds it to this
         * looper, and its init block queues the first poll at once.
         */
        override fun onLooperPrepared() {
            val looper = this.looper
            handler = PollHandler(this, looper)
        }

        // separate handler (static + WeakReference to outer thread) -> no leak
        private class PollHandler(parent: DownloadProductThread, looper: Looper) : Handler(looper) {
            /**
             * Weak link back to the thread, used to reach the service and to quit the thread when
             * the service is gone.
             */
            private val parentRef = WeakReference(parent)
            /**
             * Set false by stop. handleMessage checks it first, so messages delivered after stop
             * do nothing.
             */
            private var running = true

            init {
                // start first poll
                sendEmptyMessage(MESSAGE_FETCH_DOWNLOAD_DETAILS)
            }

            /**
             * Posts the next repeating poll 1000 ms ahead. Only the repeating message type calls
             * this.
             */
            fun scheduleNext() {
                sendEmptyMessageDelayed(MESSAGE_FETCH_DOWNLOAD_DETAILS, 1000)
            }

            fun stop() {
                running = false
                removeMessages(MESSAGE_FETCH_DOWNLOAD_DETAILS)
            }

            fun isRunning(): Boolean = running

            override fun handleMessage(msg: Message) {
                LogHelper.verboseFor(this, "timer...")
                if (!running) return

                // Both message types run the same poll; the type only decides whether the poll is
                // rescheduled.
                if (msg.what == MESSAGE_FETCH_DOWNLOAD_DETAILS || msg.what == MESSAGE_FETCH_DOWNLOAD_DETAILS2) {

                    // Removing queued messages of the same type keeps at most one repeating poll
                    // pending, so extra sends do not multiply the one-second cycle. A one-off poll
                    // removes only other one-off polls.
                    removeMessages(msg.what) // drop pending messages of this kind

                    // Resolve the service or exit
                    val parent = parentRef.get()
                    val service = parent?.getServiceRef()?.get()

                    if (service == null) {
                        // parent gone, stop the handler loop
                        stop()
                        // quit on the thread calls stop again, which only repeats the flag and
                        // message removal, and then ends the looper so the thread can exit.
                        parentRef.get()?.quit() // let the looper finish
                        return
                    }

                    // Without a Realm nothing is queried, but a repeating poll is still
                    // rescheduled below.
                    val realm = Products.getInstance()?.getRealm()

                    if (realm != null) {
                        // Query DownloadManager for the tracked downloads
                        val dm = service.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        val repo = DownloadRepository(realm, dm)
                        // Null when no tracked download has a positive manager id or the manager
                        // finds no rows. Otherwise the cursor is already on its first row, which
                        // is why the loop below is do-while.
                        val dbCursor = repo.queryActiveCursor()

                        if (dbCursor != null) {

                            val idCol = dbCursor.getColumnIndex(DownloadManager.COLUMN_ID)
                            val statusCol = dbCursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                            val reasonCol = dbCursor.getColumnIndex(DownloadManager.COLUMN_REASON)
                            val totalCol = dbCursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                                .also {
                                    LogHelper.verboseKeyValue(this@PollHandler, "totalsize: ", it)
                                }
                            val soFarCol = dbCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)

                            val rows = mutableListOf<DownloadRow>()

                            do {
                                val id = dbCursor.getInt(idCol)
                                val status = dbCursor.getInt(statusCol)
                                val total = dbCursor.getInt(totalCol)
                                val downloaded = dbCursor.getInt(soFarCol)
                                val reason = dbCursor.getInt(reasonCol)

                                // Rows whose id is not positive are left out of the list sent to
                                // the service.
                                if (id > 0) {
                                    rows.add(
                                        DownloadRow(
                                            id = id,
                                            status = status,
                                            total = total,
                                            downloaded = downloaded,
                                            reason = reason,
                                        )
                                    )
                                }
                            } while (dbCursor.moveToNext())

                            // Closed before the rows cross threads; the DownloadRow values carry
                            // every value the service receives.
                            dbCursor.close()

                            // hand the rows to the service
                            AppContext.runOnMainThread {
                                // Runs on the main thread with the whole list, which is empty if
                                // every row had a non-positive id.
                                service.applyDownloadStatus(rows)
                            }
                        }
                    }

                    // これは１秒後に繰返し捜索するので
                    if (msg.what == MESSAGE_FETCH_DOWNLOAD_DETAILS) {
                        // schedule next cycle
                        scheduleNext()
                    }
                }
            }

            companion object {
                /**
                 * Repeating poll: every run schedules the next one.
                 */
                const val MESSAGE_FETCH_DOWNLOAD_DETAILS = 90

                // one-off poll; not rescheduled
                const val MESSAGE_FETCH_DOWNLOAD_DETAILS2 = 91
            }
        }

        // Helper to access service safely
        private fun getServiceRef(): WeakReference<DownloadProductService2> = serviceRef
    }
