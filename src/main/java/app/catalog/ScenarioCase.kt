package app.catalog

/**
 * A scenario case and the callback that sets its key.
 */
data class ScenarioCase(
  val scenarioId: String,
  val scenarioName: String,
  val externalKey: String?,
  val setKey: (String) -> Unit,
)
