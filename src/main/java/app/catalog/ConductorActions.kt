package app.catalog

import ge.devtool.app.model.ConnectedDevice
import java.io.File

/**
 * Bundles the conductor's action callbacks. Callbacks without a default are required; the
 * others default to no-ops (or `null` results).
 */
data class ConductorActions(
    val runFlow: (String) -> Unit,
    val runFlowWithRestart: (String) -> Unit,
    // Run one flow while recording its code coverage.
    val runFlowWithCoverage: (String) -> Unit = {},
    // Run one flow and re-bless its saved-baseline screenshots.
    val runFlowUpdatingBaselines: (String) -> Unit = {},
    val runMutation: (String) -> Unit,
    val runScenarioMutation: (String) -> Unit = {},
    val runChainMutation: (String) -> Unit = {},
    val showHistory: (caseName: String, chainName: String) -> Unit = { _, _ -> },
    val openRunCoverage: (RunTarget, String) -> Unit = { _, _ -> },
    val showMutation: () -> Unit = {},
    val stopMutation: () -> Unit = {},
    val runFlowFromLine: (String, Int) -> Unit,
    val runSource: ((String, () -> Unit) -> (() -> Unit))? = null,
    val stopFlow: (String) -> Unit,
    // Clears a flow's saved last-run status / snapshot.
    val clearFlowRunStatus: (String) -> Unit,
    val runPipeline: (String) -> Unit,
    val runPipelineWithCoverage: (String) -> Unit = {},
    val runPipelineUpdatingBaselines: (String) -> Unit = {},
    val runPipelineFromStep: (String, Int) -> Unit,
    val stopPipeline: () -> Unit,
    // Clears a pipeline's saved last-run status / snapshot.
    val clearPipelineRunStatus: (String) -> Unit,
    val runChain: (String) -> Unit,
    val runChainWithCoverage: (String) -> Unit = {},
    val togglePipelineMockGroup: (chainName: String, pipePath: String) -> Unit,
    // Sets a scenario's case key, or removes it when the key is null.
    val setScenarioCaseKey: (name: String, key: String?) -> Unit = { _, _ -> },
    // Persist a scenario's / chain's tag list.
    val setScenarioTags: (name: String, tags: List<String>) -> Unit = { _, _ -> },
    val setChainTags: (name: String, tags: List<String>) -> Unit = { _, _ -> },
    // Persist the project-wide tags together with the default subset.
    val saveProjectTags: (tags: List<ProjectFile>, defaults: Set<String>) -> Unit = { _, _ -> },
    // Merged coverage of a chain, or null when there is none.
    val chainCaseCoverage: (chainName: String) -> CaseCoverage? = { null },
    // Add / remove / re-tune a watcher.
    val addWatcher: (kind: WatchKind, target: String) -> String? = { _, _ -> null },
    val removeWatcher: (kind: WatchKind, watcherId: String) -> Unit = { _, _ -> },
    val setWatcherMaxRuns: (kind: WatchKind, watcherId: String, maxRuns: Int) -> Unit = { _, _, _ -> },
    val toggleChainMockGroup: (pipePath: String, groupPath: String) -> Unit,
    val stopChain: () -> Unit,
    // Stops the active suite run.
    val stopSuite: () -> Unit,
    val clearChainRunState: (String) -> Unit,
    val selectDevice: (ConnectedDevice) -> Unit,
    val refreshDevices: () -> Unit,
    val createFlow: (String, String, String, String) -> String,
    val updateFlowSource: (path: String, text: String) -> Unit,
    val renameFlow: (path: String, newName: String) -> Unit,
    val renamePackage: (oldPkg: String, newName: String) -> Unit,
    val deletePackage: (String) -> Unit,
    val createPackage: (pkg: String, name: String, appId: String) -> String,
    val deleteFlow: (String) -> Unit,
    val deletePipeline: (name: String) -> Unit,
    val renamePipeline: (name: String, newName: String) -> Unit,
    val renameChain: (name: String, newName: String) -> Unit,
    val deleteChain: (name: String) -> Unit,
    val undo: () -> String? = { null },
    val moveFlowInPipeline: (pipePath: String, fromIndex: Int, toIndex: Int) -> Unit,
    val movePipelineInChain: (chainName: String, fromIndex: Int, toIndex: Int) -> Unit,
    val addFlowToPipeline: (pipelineName: String, catalogKey: String) -> Unit,
    val addInlineFlowToPipeline: (pipelineName: String, baseName: String, scene: String?) -> String,
    val updateInlineFlow: (pipePath: String, identifier: String, text: String, scene: String) -> Unit,
    val addPipelineToChain: (chainName: String, pipelinePath: String) -> Unit,
    val addFlowToChain: (chainName: String, catalogKey: String) -> Unit,
    // Wire a whole chain into this one as a nested subchain.
    val addChainToChain: (chainName: String, subchainName: String) -> Unit,
    val addInlineFlowToChain: (chainName: String, baseName: String, scene: String?) -> String,
    val updateInlineFlowInChain: (chainName: String, identifier: String, text: String, scene: String) -> Unit,
    val moveFlowsToPackage: (paths: List<String>, targetPackage: String) -> Unit,
    val exportPipelineBundle: (pipelineName: String) -> Result<String>,
    val exportChainBundle: (chainName: String) -> Result<String>,
    val createPipeline: (pkg: String, name: String, appId: String) -> String,
    val scenarioFolders: ScenarioCallbacks = ScenarioCallbacks(),
    val transfer: TransferState = TransferState(),
    val createChain: (chainName: String, seedPipelinePath: String?) -> String,
    val createModule: (path: String) -> String,
    val renameModule: (path: String, newName: String) -> Unit,
    val deleteModule: (path: String) -> Unit,
    val removeFlowFromPipeline: (pipelineName: String, index: Int) -> Unit,
    val removePipelineFromChain: (chainName: String, index: Int) -> Unit,
    // Persist a pipeline step's / chain slot's config.
    val setPipelineStepConfig: (pipelineName: String, stepIndex: Int, normalizedRef: String, config: SlotConfig?) -> Unit,
    val setChainSlotConfig: (chainName: String, slotIndex: Int, normalizedRef: String, config: SlotConfig?) -> Unit,
    val createAndAddToPipeline: (pipelineName: String, baseName: String, scene: String) -> Unit,
    val createAndAddToChain: (chainName: String, baseName: String, scene: String) -> Unit,
    // Export the project files as a ZIP archive.
    val exportProjectZip: suspend (dest: File) -> Result<File>,
    // What the access rules hand back for a scenario or pipeline.
    val primaryAction: () -> Unit = {},
    val secondaryAction: () -> Unit = {},
    val scopedAction: () -> Unit = {},
)
