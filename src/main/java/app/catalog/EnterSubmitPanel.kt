/*
 * Wraps ContentCard in a panel that submits on Enter, forwarding the caller's width, modifier,
 * cancel callback and content while fixing the scrim opacity and top padding.
 */
package app.catalog

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun EnterSubmitPanel(
    width: Dp,
    modifier: Modifier,
    onCancel: () -> Unit,
    onSubmit: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    // Enter submits; every other key passes through
    val onKeyEvent = remember(onSubmit) {
        { event: KeyEvent ->
            if (event.key == Key.Enter) {
                // Only the press submits, so one Enter submits once.
                if (event.type == KeyEventType.KeyDown) onSubmit()
                // Enter is reported as handled on key up as well, so no half of the press goes to
                // other handlers.
                true
            } else {
                false
            }
        }
    }
    ContentCard(
        width = width,
        contentPadding = Dp.Unspecified,
        modifier = modifier,
        scrimOpacity = 0.35f,
        topPadding = 140.dp,
        onCancel = onCancel,
        onPreviewKeyEvent = onKeyEvent,
        content = content
    )
}
