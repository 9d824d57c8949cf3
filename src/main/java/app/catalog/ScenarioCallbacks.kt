package app.catalog

/**
 * Wrapper for scenario-specific callbacks.
 */
class ScenarioCallbacks(
  val keyBuilder: (String, String, String) -> String = { _, _, _ -> "" },
  val valueSetter: (String, String) -> Unit = { _, _ -> },
  val logger: (String) -> Unit = { _ -> },
  val listSetter: (List<String>, String) -> Unit = { _, _ -> },
)
