/*
 * Holds the app's single font choice, the platform monospace family used by pills and monospace
 * text fields.
 */
package ge.devtool.app.ui.fonts

import androidx.compose.ui.text.font.FontFamily

object AppFonts {
    // The machine's own monospace font.
    val mono: FontFamily = FontFamily.Monospace
}
