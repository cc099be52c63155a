/*
 * What PostureReportStore.exportReport gives back: whether the copy was written, whether it was
 * written to the shared Downloads collection, and where it went.
 */
package unnamed

data class ExportResult(
    val success: Boolean,
    val verified: Boolean,
    val filePath: String,
)
