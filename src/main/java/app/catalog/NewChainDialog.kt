/*
 * Opens a chain-naming TextPrompt tagged flows.newChain, passing the caller's value, transform and
 * callbacks straight through.
 */
package app.catalog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import ge.devtool.app.ui.chrome.PillTone
import ge.devtool.app.ui.chrome.uiId

private val newChainConfig = PromptConfig("New chain", "chain", PillTone.Warn, "Chain name")

/**
 * The default transform returns null for every input and is remembered across recompositions.
 */
@Composable
fun NewChainDialog(
    value: String?,
    onValueChange: (String) -> Unit,
    onSubmit: () -> Unit,
    transform: (String) -> String? = remember { { _: String -> null } }
) = TextPrompt(newChainConfig, Modifier.uiId("flows.newChain"), value, transform, onValueChange, onSubmit)
