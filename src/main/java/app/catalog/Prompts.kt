/*
 * Provides Compose pieces for modal prompts. ContentCard draws a scrim and a card, and owns
 * cancelling by Escape or by a click outside the card. TextPrompt builds a one-field name prompt
 * inside EnterSubmitPanel: a title row with a pill, the field, a validation hint from transform,
 * and an optional footer hint. The field's text is controlled by the caller when a value is given,
 * and kept in local draft state otherwise. FieldHint renders the warning line that both share.
 */
package app.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.takeOrElse
import ge.devtool.app.ui.chrome.BareTextInput
import ge.devtool.app.ui.chrome.ConductorChromeTokens
import ge.devtool.app.ui.chrome.HDivider
import ge.devtool.app.ui.chrome.Pill
import ge.devtool.app.ui.chrome.PillTone

/**
 * A card of [width] over a scrim of [scrimOpacity]. Esc or a click on the scrim calls [onCancel];
 * other keys go to [onPreviewKeyEvent] before the focused field. An unspecified padding is none.
 */
@Composable
fun ContentCard(
    width: Dp,
    contentPadding: Dp,
    modifier: Modifier,
    scrimOpacity: Float,
    topPadding: Dp,
    onCancel: () -> Unit,
    onPreviewKeyEvent: (KeyEvent) -> Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Children draw in order, so the scrim lies under the card, and the card hangs from the top
    // centre.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // The clickable has no interaction source or indication, so a click on the scrim cancels
        // without a ripple.
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = scrimOpacity))
                .clickable(interactionSource = null, indication = null, onClick = onCancel),
        )
        // Top padding comes before the caller's modifier and the width, so it offsets the card
        // instead of growing its background. The clip comes before the background, so the
        // background gets rounded corners.
        Column(
            Modifier
                .padding(top = topPadding)
                .then(modifier)
                .width(width)
                .clip(RoundedCornerShape(8.dp))
                .background(ConductorChromeTokens.bg1)
                // The card takes its own taps, so the scrim behind it never sees them.
                .pointerInput(Unit) { detectTapGestures {} }
                .onPreviewKeyEvent {
                    // Escape is consumed on both key down and key up, but onCancel runs on key
                    // down only. One press therefore cancels once, and the focused field never
                    // sees Escape.
                    if (it.key == Key.Escape) {
                        if (it.type == KeyEventType.KeyDown) onCancel()
                        true
                    } else {
                        // Returning true here consumes the key before the focused child gets it.
                        // Returning false lets it through.
                        onPreviewKeyEvent(it)
                    }
                }
                .padding(contentPadding.takeOrElse { 0.dp }),
            content = content,
        )
    }
}

/**
 * The width defaults to 380.dp. A non-null hint adds a divided footer line under the field.
 */
data class PromptConfig(
    val title: String,
    val pillLabel: String,
    val pillTone: PillTone,
    val placeholder: String,
    val hint: String? = null,
    val width: Dp = 380.dp,
)

/**
 * A one-field name prompt. A null [value] leaves the text to the prompt; typed text goes to
 * [onValueChange], [transform]'s message for it shows under the field, and Enter calls [onSubmit].
 */
@Composable
fun TextPrompt(
    config: PromptConfig,
    modifier: Modifier,
    value: String?,
    transform: (String) -> String?,
    onValueChange: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    /**
     * Seeded from value only on first composition. Later changes to value do not reset the draft,
     * but while value is non-null the draft is not shown anyway.
     */
    var draft by remember { mutableStateOf(value.orEmpty()) }
    /**
     * With value null, typing "ab" sets draft and shows "ab". With value "x", the field shows "x"
     * until the caller passes a new value.
     */
    val text = value ?: draft
    val focusRequester = remember { FocusRequester() }
    /**
     * Runs once when the prompt enters composition, so the field takes focus on open and not on
     * every recomposition.
     */
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // The prompt has no dismiss callback, so Esc and the scrim do nothing.
    EnterSubmitPanel(width = config.width, modifier = modifier, onCancel = {}, onSubmit = onSubmit) {
        Row(
            modifier = Modifier.fillMaxWidth().background(ConductorChromeTokens.bg2).padding(horizontal = 12.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(config.title, fontSize = 11.5.sp, color = ConductorChromeTokens.text, fontWeight = FontWeight.SemiBold)
            Pill(label = config.pillLabel, tone = config.pillTone)
        }
        HDivider()
        Box(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp)) {
            // The draft is updated before the change is forwarded. Without it, a prompt whose
            // value is null would never show what was typed, since text falls back to draft.
            BareTextInput(
                value = text,
                onValueChange = {
                    draft = it
                    onValueChange(it)
                },
                modifier = Modifier.fillMaxWidth(),
                placeholder = config.placeholder,
                fontSize = 14.sp,
                focusRequester = focusRequester,
                singleLine = true,
            )
        }
        // Re-evaluated with the current text on every recomposition. A null result shows nothing.
        FieldHint(transform(text))
        config.hint?.let {
            HDivider()
            Text(
                it,
                modifier = Modifier.fillMaxWidth().background(ConductorChromeTokens.bg2).padding(horizontal = 12.dp, vertical = 6.dp),
                color = ConductorChromeTokens.textFaint,
                fontSize = 10.5.sp,
            )
        }
    }
}

/** Shows [message] under a field, in the warning colour; nothing when it is null. */
@Composable
fun FieldHint(message: String?) {
    // A null message emits no Text at all, so no space is reserved under the field.
    if (message != null) {
        Text(message, modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp), color = PillTone.Warn.fg, fontSize = 10.5.sp)
    }
}

/**
 * Carries the typed name plus an optional item name and folder.
 */
data class NewFlowRequest(val name: String, val itemName: String?, val folder: String?)
