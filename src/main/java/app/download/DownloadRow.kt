package app.download

/** Immutable snapshot of a DownloadManager row we care about. */
data class DownloadRow(
        val id: Int,
        val status: Int,
        val total: Int,
        val downloaded: Int,
        val reason: Int
    ) {

    /**
     * Prints the label DownloadManagerRow, not the class name a data class would print.
     */
    override fun toString(): String =
        "DownloadManagerRow(id=$id, status=$status, total=$total, downloaded=$downloaded, reason=$reason)"
}
