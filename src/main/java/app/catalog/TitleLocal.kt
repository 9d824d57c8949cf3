package app.catalog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * A composable step-title renderer: `(SummaryInput) -> String?`. A null result means
 * there is no custom title; the default renderer always returns null.
 */
val localTitleRenderer: ProvidableCompositionLocal<@Composable (SummaryInput) -> String?> =
    staticCompositionLocalOf<@Composable (SummaryInput) -> String?> { { null } }
