/*
 * Holds three composable preview lambdas, taking CaseCoverage, PipelineCase and ScenarioCase
 * respectively; each has an empty body, so it draws nothing.
 */
package app.catalog

import androidx.compose.runtime.Composable

/**
 * flow/pipeline/chain preview-ბლოკების ცარიელი composable slot-ები.
 */
object FlowPreviews {

    val flowPreview: @Composable (CaseCoverage) -> Unit = { }

    val pipelinePreview: @Composable (PipelineCase) -> Unit = { }

    val chainPreview: @Composable (ScenarioCase) -> Unit = { }
}
