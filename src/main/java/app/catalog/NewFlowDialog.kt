/*
 * Builds a dialog that asks for a new flow's name, shows the file path it would create, and hands
 * a NewFlowRequest to the caller on submit. When itemName is given, the matching catalog entry
 * supplies a fallback folder and a type prefix for the path preview. Each recomposition slugifies
 * the name, checks it through UniqueNameChecker, and gates submission on that result.
 */
package app.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ge.devtool.app.ui.chrome.BareTextInput
import ge.devtool.app.ui.chrome.ConductorChromeTokens
import ge.devtool.app.ui.chrome.HDivider
import ge.devtool.app.ui.chrome.Pill
import ge.devtool.app.ui.chrome.PillTone
import ge.devtool.app.ui.chrome.uiId
import ge.devtool.app.ui.fonts.AppFonts

/**
 * Prompt for a new flow's name. The name is slugified to lower snake case,
 * at most 48 chars, and previewed as the `<slug>.ds` file to be created.
 */
@Composable
fun NewFlowDialog(
    flowModel: FlowModel,
    onSubmit: (NewFlowRequest) -> Unit,
    onDismiss: () -> Unit,
    itemName: String? = null,
    folder: String? = null,
) {
    // Holds the raw typed text; it is trimmed only when the request is built.
    var name by remember { mutableStateOf("") }
    // The lookup reruns only when flowModel or itemName changes. It yields null when itemName is
    // null or no entry's unit equals it.
    val entry = remember(flowModel, itemName) {
        itemName?.let { n -> flowModel.entries().find { it.unit == n } }
    }
    // An explicit folder argument takes precedence over the looked-up entry's folder.
    val effectiveFolder = folder ?: entry?.folder
    val slug = remember(name) { slugify(name) }
    // A name with no letters or digits, such as "!!!", slugifies to "" and previews as
    // "untitled.ds". "My Flow 2" previews as "my_flow_2.ds".
    val fileName = (if (slug.isEmpty()) "untitled" else slug) + ".ds"
    // An entry with nsType "Agent" gives "agent/". With no entry or no nsType, no prefix is shown.
    val folderFragment = entry?.nsType?.lowercase()?.let { "$it/" } ?: ""
    val nameConflict = UniqueNameChecker.resolveUnitNameConflict(flowModel, effectiveFolder, itemName, name)
    // The submit action and the preview's colour both read this flag.
    val canSubmit = UniqueNameChecker.needsDefaultName(name, nameConflict)

    val focusRequester = remember { FocusRequester() }
    // The Unit key runs this once, on first composition, so the name field takes focus as soon as
    // the dialog opens.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    // Name is not a key because the lambda reads the state each time it runs. CanSubmit is a key
    // so the gate is rebuilt whenever validity changes, and the call does nothing while it is
    // false.
    val submit = remember(canSubmit, onSubmit, itemName, effectiveFolder) {
        { if (canSubmit) onSubmit(NewFlowRequest(name.trim(), itemName, effectiveFolder)) }
    }

    EnterSubmitPanel(width = 380.dp, modifier = Modifier.uiId("flows.newFlow"), onCancel = onDismiss, onSubmit = submit) {
            Row(
                modifier = Modifier.fillMaxWidth().background(ConductorChromeTokens.bg2).padding(horizontal = 12.dp, vertical = 7.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("New flow", fontSize = 11.5.sp, color = ConductorChromeTokens.text, fontWeight = FontWeight.SemiBold)
                if (folderFragment.isNotEmpty()) {
                    Text("· $folderFragment", fontFamily = AppFonts.mono, fontSize = 10.5.sp, color = ConductorChromeTokens.textFaint)
                }
                Spacer(modifier = Modifier.weight(1f))
                // This pill is only a label; it binds no shortcut here.
                Pill(label = "⌘N", tone = PillTone.Neutral)
            }
            HDivider()
            Box(modifier = Modifier.fillMaxWidth().background(ConductorChromeTokens.bg1).padding(horizontal = 12.dp, vertical = 12.dp)) {
                BareTextInput(
                    value = name,
                    onValueChange = { name = it },
                    placeholder = "Name",
                    singleLine = true,
                    focusRequester = focusRequester,
                    fontSize = 14.sp,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // Receives the conflict result so the hint under the field tracks the current name.
            FieldHint(nameConflict)
            HDivider()
            Row(
                modifier = Modifier.fillMaxWidth().background(ConductorChromeTokens.bg2).padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("→ ", fontFamily = AppFonts.mono, fontSize = 10.5.sp, color = ConductorChromeTokens.textFaint)
                // The preview joins the type prefix and the file name, for example
                // "agent/my_flow.ds", and dims while submission is blocked.
                Text(
                    "$folderFragment$fileName",
                    fontFamily = AppFonts.mono,
                    fontSize = 10.5.sp,
                    color = if (canSubmit) ConductorChromeTokens.text else ConductorChromeTokens.textFaint,
                )
                Spacer(modifier = Modifier.weight(1f))
                Text("⏎ create · esc cancel", fontFamily = AppFonts.mono, fontSize = 10.5.sp, color = ConductorChromeTokens.textFaint)
            }
    }
}

// Lower snake case, runs of other characters collapsed to one underscore, at most 48 chars.
private fun slugify(text: String): String =
    text.lowercase().replace(Regex("[^a-z0-9]+"), "_").trim('_').take(48)
