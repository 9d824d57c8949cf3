/*
 * Supplies the shared look of the catalog UI: colour tokens, pill tones, a test-tag helper, a
 * one-pixel-high divider, a pill label and a frameless text field. All pieces are stateless. The
 * caller owns the field's value and its FocusRequester. FieldHint elsewhere reuses PillTone.Warn's
 * foreground as its warning colour.
 */
package ge.devtool.app.ui.chrome

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ge.devtool.app.ui.fonts.AppFonts

/** The dark chrome: two background levels and two text levels. */
object ConductorChromeTokens {
    val bg1 = Color(0xFF1E1F22)
    val bg2 = Color(0xFF2B2D30)
    val text = Color(0xFFDFE1E5)
    val textFaint = Color(0xFF8C9096)
}

/**
 * fg colours the label and bg fills the rounded pill behind it.
 */
enum class PillTone(val fg: Color, val bg: Color) {
    Inline(Color(0xFF7FD1B9), Color(0xFF1F3A33)),
    Warn(Color(0xFFF0B45A), Color(0xFF3F3020)),
    Neutral(Color(0xFFC4C7CC), Color(0xFF3A3D42)),
    Indigo(Color(0xFFA9B4FF), Color(0xFF2C2F55)),
}

enum class StatusTone { Off, Running, Pass, Fail }

/** Tags the node so that tests and tools find it by [id]. */
fun Modifier.uiId(id: String): Modifier = testTag(id)

@Composable
fun HDivider() {
    // The divider uses bg2, the same colour as the prompt's header and footer strips.
    Box(Modifier.fillMaxWidth().height(1.dp).background(ConductorChromeTokens.bg2))
}

@Composable
fun Pill(label: String, tone: PillTone) {
    // RoundedCornerShape(50) rounds by percent, giving fully rounded ends. maxLines = 1 keeps a
    // long label on one line.
    Text(
        label,
        modifier = Modifier.background(tone.bg, RoundedCornerShape(50)).padding(horizontal = 7.dp, vertical = 1.dp),
        color = tone.fg,
        fontSize = 10.sp,
        fontFamily = AppFonts.mono,
        maxLines = 1,
    )
}

/** A text field with no frame; [placeholder] shows while it is empty. */
@Composable
fun BareTextInput(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    placeholder: String,
    fontSize: TextUnit,
    focusRequester: FocusRequester,
    monoFont: Boolean = false,
    singleLine: Boolean = false,
) {
    // The same style serves the field and, in the faint colour, the placeholder. A null fontFamily
    // leaves the default family in place.
    val style = TextStyle(
        color = ConductorChromeTokens.text,
        fontSize = fontSize,
        fontFamily = if (monoFont) AppFonts.mono else null,
    )
    // The FocusRequester is attached to the caller's modifier, so a focus request made by the
    // caller (as TextPrompt makes on open) lands in this field.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.focusRequester(focusRequester),
        textStyle = style,
        singleLine = singleLine,
        cursorBrush = SolidColor(ConductorChromeTokens.text),
        decorationBox = { field ->
            Box {
                // Checks the value parameter, so the placeholder follows the caller's state. It is
                // drawn first, under the field, in the same Box.
                if (value.isEmpty()) Text(placeholder, style = style.copy(color = ConductorChromeTokens.textFaint))
                field()
            }
        },
    )
}
