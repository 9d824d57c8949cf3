/*
 * Maps each ScenarioState to a display tone and a lowercase label; neither when has an else
 * branch, so a new state must be added to both.
 */
package app.catalog

import ge.devtool.app.ui.chrome.StatusTone

fun ScenarioState.toStatusTone(): StatusTone = when (this) {
    ScenarioState.Idle -> StatusTone.Off
    ScenarioState.Running -> StatusTone.Running
    ScenarioState.Passed -> StatusTone.Pass
    ScenarioState.Failed -> StatusTone.Fail
    // Skipped shares the Off tone with Idle, so only the label tells them apart.
    ScenarioState.Skipped -> StatusTone.Off
}

fun ScenarioState.toStatusLabel(): String = when (this) {
    ScenarioState.Idle -> "idle"
    ScenarioState.Running -> "running"
    ScenarioState.Passed -> "passed"
    ScenarioState.Failed -> "failed"
    ScenarioState.Skipped -> "skipped"
}
