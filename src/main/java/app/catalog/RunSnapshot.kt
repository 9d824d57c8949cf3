package app.catalog

import androidx.compose.runtime.Immutable

/**
 * Snapshot of the run and progress state.
 * The `summary` property is computed lazily from `suiteProgress`.
 */
@Immutable
data class RunSnapshot(
  val runStatuses: Map<String, RunStatus> = emptyMap(),
  val pipelineRunStatus: ScenarioRun? = null,
  val chainRunState: ProjectRun? = null,
  val pastScenarioRuns: Map<String, ScenarioRun> = emptyMap(),
  val suiteProgress: ParamRef? = null,
  val latestCoverage: Map<String, CoverageTarget> = emptyMap(),
  val mutationRun: MutationRun? = null,
  val runHistory: List<RunHistoryEntry> = emptyList(),
  val runHistoryDashboard: RunHistoryDashboard = RunHistoryDashboard(),
) {
  /**
   * A body property, so equals, hashCode and copy ignore it; each new instance computes it once,
   * on first read.
   */
  val summary: RunSummary by lazy { RunSummary.from(suiteProgress) }
}
