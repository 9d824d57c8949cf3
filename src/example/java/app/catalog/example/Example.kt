/*
 * Launches a desktop window that opens one catalog dialog, chosen by the first command-line
 * argument, over a small catalog model, then prints what the dialog reports and exits. The keys in
 * the model point at each other: the unit's group is the folder key, the scenario lists the unit
 * key and sits in the scenario folder, and the chain's node is the scenario's key. A single
 * remembered string holds the draft for every dialog that takes a value and a change callback, and
 * each submit reads it back. noOpActions fills every conductor callback with an inert lambda so
 * that a FlowModel can be built without a conductor.
 */
package app.catalog.example

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import app.catalog.CatalogSnapshot
import app.catalog.Chain
import app.catalog.ConductorActions
import app.catalog.DeviceSnapshot
import app.catalog.EditorContext
import app.catalog.Entry
import app.catalog.FlowModel
import app.catalog.InlineFlowNamePrompt
import app.catalog.Item
import app.catalog.Link
import app.catalog.Module
import app.catalog.NewChainDialog
import app.catalog.NewFlowDialog
import app.catalog.NewFolderDialog
import app.catalog.NewModuleDialog
import app.catalog.NewScenarioDialog
import app.catalog.Note
import app.catalog.RunSnapshot
import app.catalog.RunStatus
import app.catalog.ScenarioState
import app.catalog.UniqueNameChecker

/** Shows the dialog named by the first argument over a small catalog and prints what it submits. */
fun main(args: Array<String>) {
    // Module ids and labels differ in case ("auth" against "Auth"). Chains are scoped by the id
    // and folders by the label, so each conflict check below is passed the form its own scope
    // uses.
    val model = FlowModel(
        CatalogSnapshot(
            flows = listOf(Item("u-login", "login", group = "f-login", moduleName = "Auth")),
            packages = listOf(Entry("f-login", "Login", collectionName = "Auth")),
            pipelines = listOf(Link("checkout", ownerKey = "Auth", targetKey = "n-smoke", items = listOf("u-login"))),
            pipelineFolders = listOf(Note("n-smoke", "smoke", ownerKey = "Auth")),
            chains = listOf(Chain("c-nightly", "nightly", seriesKey = "auth", nodes = listOf("checkout"))),
            modules = listOf(Module("auth", "Auth")),
        ),
        RunSnapshot(runStatuses = mapOf("u-login" to RunStatus("u-login", ScenarioState.Passed))),
        DeviceSnapshot(),
        EditorContext(),
        noOpActions(),
    )
    // application blocks until exitApplication is called, so the process lives exactly as long as
    // the window.
    application {
        Window(onCloseRequest = ::exitApplication, title = "catalog example") {
            // Remembered so the typed text survives recomposition. Dialogs write it through `{
            // name = it }`, and their submit callbacks read it when the user confirms.
            var name by remember { mutableStateOf("") }
            // Every submit or dismiss path goes through here, so the first answer from any dialog
            // prints one line and closes the app.
            val done = { result: String -> println(result); exitApplication() }
            // With no argument, or an unknown one, the else branch prints the usage line and exits
            // at once.
            when (args.firstOrNull()) {
                "flow" -> NewFlowDialog(model, { done("submitted: $it") }, { done("dismissed") }, itemName = "f-login")
                "chain" -> NewChainDialog(name, { name = it }, { done("submitted: $name") }) {
                    // The chain scope is the module id "auth", the seriesKey of the "nightly"
                    // chain, so typing "nightly" falls in that chain's scope.
                    UniqueNameChecker.chainNameConflict(model, "auth", it)
                }
                "folder" -> NewFolderDialog(name, { name = it }, { done("submitted: $name") }) {
                    // Checks the collection "Auth" at the top level (null parent), which is where
                    // the "Login" folder sits.
                    UniqueNameChecker.folderNameConflict(model, "Auth", null, it)
                }
                "module" -> NewModuleDialog({ name = it }, { done("submitted: $name") }) {
                    UniqueNameChecker.seriesNameConflict(model, it)
                }
                "scenario" -> NewScenarioDialog(name, { name = it }, { done("submitted: $name") }) {
                    // Scopes the check to scenario folder "n-smoke" and mode "Auth", which holds
                    // "checkout". Scenarios are compared by their key.
                    UniqueNameChecker.scenarioNameConflict(model, "n-smoke", "Auth", it)
                }
                "inline" -> InlineFlowNamePrompt("login", onConfirm = { done("submitted: $it") }, onDismiss = { done("dismissed") })
                else -> done("usage: flow | chain | folder | module | scenario | inline")
            }
        }
    }
}

/** The conductor's callbacks, each doing nothing: the example and the tests run no conductor. */
fun noOpActions(): ConductorActions = ConductorActions(
    runFlow = {}, runFlowWithRestart = {}, runMutation = {}, runFlowFromLine = { _, _ -> }, stopFlow = {},
    clearFlowRunStatus = {}, runPipeline = {}, runPipelineFromStep = { _, _ -> }, stopPipeline = {},
    clearPipelineRunStatus = {}, runChain = {}, togglePipelineMockGroup = { _, _ -> },
    toggleChainMockGroup = { _, _ -> }, stopChain = {}, stopSuite = {}, clearChainRunState = {}, selectDevice = {},
    refreshDevices = {}, createFlow = { _, _, _, _ -> "" }, updateFlowSource = { _, _ -> }, renameFlow = { _, _ -> },
    renamePackage = { _, _ -> }, deletePackage = {}, createPackage = { _, _, _ -> "" }, deleteFlow = {},
    deletePipeline = {}, renamePipeline = { _, _ -> }, renameChain = { _, _ -> }, deleteChain = {},
    moveFlowInPipeline = { _, _, _ -> }, movePipelineInChain = { _, _, _ -> }, addFlowToPipeline = { _, _ -> },
    addInlineFlowToPipeline = { _, _, _ -> "" }, updateInlineFlow = { _, _, _, _ -> }, addPipelineToChain = { _, _ -> },
    addFlowToChain = { _, _ -> }, addChainToChain = { _, _ -> }, addInlineFlowToChain = { _, _, _ -> "" },
    updateInlineFlowInChain = { _, _, _, _ -> }, moveFlowsToPackage = { _, _ -> },
    exportPipelineBundle = { Result.success(it) }, exportChainBundle = { Result.success(it) },
    createPipeline = { _, _, _ -> "" }, createChain = { _, _ -> "" }, createModule = { it }, renameModule = { _, _ -> },
    deleteModule = {}, removeFlowFromPipeline = { _, _ -> }, removePipelineFromChain = { _, _ -> },
    setPipelineStepConfig = { _, _, _, _ -> }, setChainSlotConfig = { _, _, _, _ -> },
    createAndAddToPipeline = { _, _, _ -> }, createAndAddToChain = { _, _, _ -> },
    exportProjectZip = { Result.success(it) },
)
