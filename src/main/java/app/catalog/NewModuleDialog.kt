/*
 * Opens a module-naming TextPrompt tagged flows.newModule; it takes no value parameter and always
 * passes null.
 */
package app.catalog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ge.devtool.app.ui.chrome.PillTone
import ge.devtool.app.ui.chrome.uiId

/**
 * Named arguments add a hint line and a 480 dp width, which the chain, folder and scenario configs
 * leave unset.
 */
private val newModuleConfig = PromptConfig(
    title = "New module",
    pillLabel = "module",
    pillTone = PillTone.Indigo,
    placeholder = "Module name (e.g. \"Auth\", \"Payments\")",
    hint = "groups units, scenarios and chains for one product area",
    width = 480.dp
)

/**
 * The default transform returns null for every input and is remembered across recompositions.
 */
@Composable
fun NewModuleDialog(
    onValueChange: (String) -> Unit,
    onSubmit: () -> Unit,
    transform: (String) -> String? = remember { { _: String -> null } }
) = TextPrompt(newModuleConfig, Modifier.uiId("flows.newModule"), value = null, transform, onValueChange, onSubmit)
