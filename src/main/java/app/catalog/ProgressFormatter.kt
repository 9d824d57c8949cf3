/*
 * Turns ProgressStats into short display strings for percentages and checked/reached counts.
 */
package app.catalog

internal object ProgressFormatter {

    /**
     * A dash stands in when stats or its percent is null.
     */
    fun percentText(stats: ProgressStats?): String =
        stats?.percent()?.let { "${it}%" } ?: "—"

    fun checkedSummary(stats: ProgressStats): String =
        "${stats.checked} of ${stats.total} checked · ${stats.reached} reached"

    fun reachedSummary(stats: ProgressStats): String =
        "${stats.checked} of ${stats.total} · ${stats.reached} reached"
}
