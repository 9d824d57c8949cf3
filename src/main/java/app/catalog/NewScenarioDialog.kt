/*
 * Opens a scenario-naming TextPrompt tagged flows.newScenario, passing the caller's value,
 * transform and callbacks straight through unchanged.
 */
package app.catalog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import ge.devtool.app.ui.chrome.PillTone
import ge.devtool.app.ui.chrome.uiId

private val newScenarioConfig = PromptConfig("New scenario", "scenario", PillTone.Indigo, "Scenario name")

/**
 * The default transform returns null for every input and is remembered across recompositions.
 */
@Composable
fun NewScenarioDialog(
    value: String?,
    onValueChange: (String) -> Unit,
    onSubmit: () -> Unit,
    transform: (String) -> String? = remember { { _: String -> null } }
) = TextPrompt(newScenarioConfig, Modifier.uiId("flows.newScenario"), value, transform, onValueChange, onSubmit)
