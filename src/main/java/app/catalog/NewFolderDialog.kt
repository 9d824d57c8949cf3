/*
 * Opens a folder-naming TextPrompt tagged flows.newFolder, passing the caller's value, transform
 * and callbacks straight through.
 */
package app.catalog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import ge.devtool.app.ui.chrome.PillTone
import ge.devtool.app.ui.chrome.uiId

/**
 * The pill shows a key-shortcut label instead of a kind word, in a neutral tone.
 */
private val newFolderConfig = PromptConfig("New folder", "⌘⇧N", PillTone.Neutral, "Name")

/**
 * The default transform returns null for any input and stays remembered.
 */
@Composable
fun NewFolderDialog(
    value: String?,
    onValueChange: (String) -> Unit,
    onSubmit: () -> Unit,
    transform: (String) -> String? = remember { { _: String -> null } }
) = TextPrompt(newFolderConfig, Modifier.uiId("flows.newFolder"), value, transform, onValueChange, onSubmit)
