/*
 * Shows a fixed-width panel for typing an inline unit's name and reports the result through two
 * callbacks. The typed text lives in local draft state, seeded from initialName. The panel's
 * submit callback passes the trimmed draft to onConfirm, and its cancel callback is onDismiss. The
 * input field gets focus once, when the prompt first enters composition.
 */
package app.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.text.style.TextOverflow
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
 * Prompt for naming an inline unit attached to [attachedToUnitName].
 * Submits the trimmed name only when it is not blank; [onDismiss] closes the prompt.
 */
@Composable
fun InlineFlowNamePrompt(
    attachedToUnitName: String,
    initialName: String = "",
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Remembered across recompositions, and initialName is read only on first composition, so a
    // later change to that parameter does not reset the typed text.
    var draft by remember { mutableStateOf(initialName) }
    // Remembered so that the effect below and the input field share one requester instance.
    val requester = remember { FocusRequester() }
    // The Unit key runs this once per entry into composition, not on every keystroke, so focus
    // lands on the field and typing can start at once.
    LaunchedEffect(Unit) { requester.requestFocus() }
    // Recomputed from draft on each recomposition: "   " trims to empty and gives false, while "
    // Setup " gives true and would submit "Setup".
    val canSubmit = draft.trim().isNotEmpty()
    // onSubmit captures canSubmit from the current composition, so a blank draft makes it a no-op
    // and onConfirm is never called with an empty name.
    EnterSubmitPanel(
        onSubmit = { if (canSubmit) onConfirm(draft.trim()) },
        onCancel = onDismiss,
        width = 460.dp,
        modifier = Modifier.uiId("scenario.inlineName"),
    ) {
        // Header: title (new vs. rename), kind pill, attached unit.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(ConductorChromeTokens.bg2)
                .padding(horizontal = 12.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title depends on whether initialName is empty, not blank, so an initialName of "
            // " still shows the rename title.
            Text(
                if (initialName.isEmpty()) "New inline unit" else "Rename inline unit",
                color = ConductorChromeTokens.text,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
            Pill(label = "inline", tone = PillTone.Inline)
            // weight(1f) gives this text the row width left after the title and pill, so a long
            // unit name is ellipsized on one line.
            Text(
                "· attached to $attachedToUnitName",
                modifier = Modifier.weight(1f),
                color = ConductorChromeTokens.textFaint,
                fontSize = 10.5.sp,
                fontFamily = AppFonts.mono,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        HDivider()
        // Edit zone.
        Box(
            Modifier.fillMaxWidth().background(ConductorChromeTokens.bg1).padding(horizontal = 12.dp, vertical = 12.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Each edit replaces draft as typed, untrimmed, which recomputes canSubmit; trimming
            // happens only at submit.
            BareTextInput(
                value = draft,
                onValueChange = { draft = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = "Name (e.g. \"Pre-payment setup\")",
                monoFont = true,
                fontSize = 14.sp,
                focusRequester = requester,
            )
        }
        HDivider()
        // Footer: tree note and keyboard hint.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(ConductorChromeTokens.bg2)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted note takes the space left beside the hint, so on narrow widths the note
            // truncates and the hint does not.
            Text(
                "Not listed in the Units tree",
                modifier = Modifier.weight(1f),
                color = ConductorChromeTokens.textFaint,
                fontSize = 10.5.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Spacer(Modifier.width(12.dp))
            // softWrap off with one line keeps the keyboard hint from wrapping.
            Text(
                "⏎ create · esc cancel",
                color = ConductorChromeTokens.textFaint,
                fontSize = 10.5.sp,
                fontFamily = AppFonts.mono,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}
