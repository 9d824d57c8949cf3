package app.catalog

import androidx.compose.runtime.Immutable
import ge.devtool.app.model.ConnectedDevice

/**
 * Tool Flow-ს model: catalog graph, run state, devices, editor resources და settings
 * ერთ ობიექტში; სტატუსების გამოთვლა ამ წყაროებიდან.
 */
@Immutable
class FlowModel(
    val graph: CatalogSnapshot,
    private val state: RunSnapshot,
    private val deviceSnapshot: DeviceSnapshot,
    private val resources: EditorContext,
    val actions: ConductorActions,
) : DataSource {

    /** getStatus/findStateFor-ის lookup ბაზა. */
    val states: Map<String, RunStatus> get() = state.runStatuses

    val mainNode: ScenarioRun? get() = state.pipelineRunStatus

    val rootPipeline: ProjectRun? get() = state.chainRunState

    val nodeMap: Map<String, ScenarioRun> get() = state.pastScenarioRuns

    val primaryNode: ParamRef? get() = state.suiteProgress

    val runtimeMap: Map<String, CoverageTarget> get() = state.latestCoverage

    /** Runtime metrics. */
    fun getMetrics(): MutationRun? = state.mutationRun

    val events: List<RunHistoryEntry> get() = state.runHistory

    val logs: RunHistoryDashboard get() = state.runHistoryDashboard

    val devices: List<ConnectedDevice> get() = deviceSnapshot.devices
    val toolProblems: Set<ToolProblem> get() = deviceSnapshot.deviceToolProblems
    val isDevicesRefreshing: Boolean get() = deviceSnapshot.devicesRefreshing
    val selectedDevice: ConnectedDevice? get() = deviceSnapshot.selectedDevice
    val deviceSessions: List<ConfigProfile> get() = deviceSnapshot.deviceConfigProfiles
    val isWsConnected: Boolean get() = deviceSnapshot.wsConnected

    val paramProfiles: List<ParamProfile> get() = resources.paramProfiles
    val activeParamProfile: ParamProfile? get() = resources.activeParamProfile
    val translations: TranslationEntry? get() = resources.translations

    val summary: RunSummary get() = state.summary

    val projectTags: List<ProjectFile> get() = graph.projectTags
    val suites: List<Suite> get() = graph.suites
    val derivedItems: List<DerivedItem> get() = graph.derivedItems

    override fun listItems() = graph.listItems()
    override fun listGroups() = graph.listGroups()
    override fun listTags() = graph.listTags()
    override fun listNotes() = graph.listNotes()
    override fun listLinks() = graph.listLinks()
    override fun listSeries() = graph.listSeries()

    override fun findItem(name: String) = graph.findItem(name)
    override fun findTag(name: String) = graph.findTag(name)
    override fun findLink(name: String) = graph.findLink(name)

    fun findFolder(name: String) = graph.findFolder(name)

    /** One entry per folder: its key as the unit, its collection as the folder, its name as the path. */
    fun entries(): List<FlowEntry> = listGroups().map { FlowEntry(it.key, it.collection(), it.name) }

    fun getFoldersFor(itemName: String) = graph.listFoldersOf(itemName)

    fun getPipelineFolders(folderName: String) = graph.listUnitsOf(folderName)

    fun pipelineFolderCount(folderName: String) = graph.getRankOf(folderName)

    fun groupCountForGrouping(groupName: String) = graph.getDepthOf(groupName)

    fun getStepsFor(scenarioName: String) = graph.listFolderChildren(scenarioName)

    fun getScenariosFor(scenarioName: String) = graph.listUnitChildren(scenarioName)

    fun getEntryScenariosFor(packageName: String) = graph.listScenariosOf(packageName)

    fun getSourcePackagesFor(scenarioName: String) = graph.listScenariosIn(scenarioName)

    fun getParamsFor(outputName: String) = graph.listPipelineFoldersOf(outputName)

    fun getParamsFor2(outputName: String) = graph.listPipelineFoldersIn(outputName)

    fun getRefsFor(outputName: String) = graph.listScenariosFor(outputName)

    fun refCountFor(outputName: String) = graph.getSequenceOf(outputName)

    fun getDownstream(itemName: String) = graph.listChainsOf(itemName)

    fun hasLinkedPendingFixed(outputName: String, targetName: String) = graph.containsChainLink(outputName, targetName)

    fun findItem2(name: String): CoverageTarget = TargetFactory.build(
        result = runtimeMap[name],
        state = states[name],
    )

    /**
     * main-node-ის coverage target. `finished` = status Running ან Failed.
     */
    fun findNode(name: String): CoverageTarget {
        val run = findMainNode(name)
        val finished = run?.state == ScenarioState.Running || run?.state == ScenarioState.Failed
        return TargetFactory.build(
            result = runtimeMap[name],
            state = run?.outcome,
            finished = finished,
        )
    }

    /**
     * Root pipeline-ის coverage target, თუ სახელი ემთხვევა `rootPipeline`-ს.
     * `finished` = progress > 0.
     */
    fun findPipeline(name: String): CoverageTarget {
        // A root with another name is dropped, giving a null state and finished false.
        val root = rootPipeline?.takeIf { it.name == name }
        return TargetFactory.build(
            result = runtimeMap[name],
            state = root?.outcome,
            finished = root != null && root.progress > 0L,
        )
    }

    fun getStatus(item: String): ScenarioState = states[item]?.status ?: ScenarioState.Idle

    private fun normalizeStatus(item: String): ScenarioState {
        val raw = getStatus(item)
        return if (raw == ScenarioState.Skipped) ScenarioState.Idle else raw
    }

    fun getStatusFor(item: String, driverIdx: Int, outputName: String): ScenarioState =
        findStateFor(item, driverIdx, outputName)?.status ?: ScenarioState.Idle

    /**
     * Lookup order: the item's param map at driverIdx, then the matching run's keyed status, then
     * the plain status of scenarioName.
     */
    fun findStateFor(item: String, driverIdx: Int, scenarioName: String): RunStatus? {
        val paramState = ParamResolver.paramMapOf(this, item)?.get(driverIdx)
        // A param value returns a fresh RunStatus and ignores any recorded run.
        if (paramState != null) return RunStatus(scenarioName, paramState)

        findMainNode(item)?.statusesByKey?.get(KeyFactory.stateKey(driverIdx, scenarioName))?.let { return it }

        // Skipped is treated as no status here, so getStatusFor reports Idle.
        return states[scenarioName]?.takeIf { it.status != ScenarioState.Skipped }
    }

    fun getStatusForIndex(pipelineName: String, driverIdx: Int, nodeId: String): ScenarioState {
        // Same order as findStateFor: chain param map, then the root pipeline's keyed result, then
        // the reference status with a fresh seen set.
        ParamResolver.chainParamMapOf(this, pipelineName)?.get(driverIdx)?.let { return it }

        val root = rootPipeline?.takeIf { it.name == pipelineName }
        root?.statesByKey?.get(KeyFactory.resultKey(driverIdx, nodeId))?.let { return it }

        return refStatus(nodeId, mutableSetOf())
    }

    /**
     * The live main node wins over a past run recorded under the same name.
     */
    fun findMainNode(scenarioName: String): ScenarioRun? =
        mainNode?.takeIf { it.name == scenarioName }
            ?: nodeMap[scenarioName]

    /**
     * Sources are tried in order: GLOBAL access forces Skipped, then the param map aggregate, then
     * a recorded run, and only then the tag's members.
     */
    fun getNodeStatus(item: String): ScenarioState {
        if (hasAccess(this, ParamScope.GLOBAL, item)) return ScenarioState.Skipped

        ParamResolver.paramMapOf(this, item)?.values?.let { return ParamResolver.aggregate(it) }

        findMainNode(item)?.let { return RunStateMapper.stateOf(it) }

        val scenario = findTag(item) ?: return ScenarioState.Idle
        val statuses = scenario.items.map { normalizeStatus(it) }
        return when {
            statuses.any { it == ScenarioState.Skipped } -> ScenarioState.Skipped
            statuses.any { it == ScenarioState.Failed } -> ScenarioState.Failed
            statuses.isNotEmpty() && statuses.all { it == ScenarioState.Running } -> ScenarioState.Running
            else -> ScenarioState.Idle
        }
    }

    fun getStatusRecursive(scenarioName: String): ScenarioState =
        computeStatus(scenarioName, mutableSetOf())

    /**
     * CHAIN access, chain param maps and the live root pipeline are checked before the name is
     * marked seen. The set is shared by the whole traversal, so a chain reached twice, even
     * without a cycle, reports Idle the second time.
     */
    private fun computeStatus(name: String, seen: MutableSet<String>): ScenarioState {
        if (hasAccess(this, ParamScope.CHAIN, name)) return ScenarioState.Skipped

        ParamResolver.chainParamMapOf(this, name)?.values?.let { return ParamResolver.aggregate(it) }

        val root = rootPipeline?.takeIf { it.name == name }
        if (root != null) return root.state

        // Cycle guard: an already visited chain counts as Idle.
        if (!seen.add(name)) return ScenarioState.Idle
        val chain = graph.findLink(name) ?: return ScenarioState.Idle
        // Dependencies of the root pipeline report Idle instead of their own node states.
        if (isDependentOn(name)) return ScenarioState.Idle

        // Failed in any node wins; Running needs every node Running; an empty chain or any mix
        // gives Idle.
        val statuses = chain.nodes.map { refStatus(it, seen) }
        return when {
            statuses.any { it == ScenarioState.Failed } -> ScenarioState.Failed
            statuses.isNotEmpty() && statuses.all { it == ScenarioState.Running } -> ScenarioState.Running
            else -> ScenarioState.Idle
        }
    }

    /**
     * Checks run in order: parsed target, unresolved ref, chain ref, then a plain scenario name.
     * For "chain::build" the prefix is stripped and computeStatus("build") runs with the same seen
     * set; its Skipped becomes Idle.
     */
    private fun refStatus(ref: String, seen: MutableSet<String>): ScenarioState {
        val target = ReferenceParser.targetOf(ref)
        return when {
            target != null -> normalizeStatus(target)
            ReferenceParser.isUnresolved(ref) -> ScenarioState.Idle
            ReferenceParser.isChainRef(ref) -> {
                val state = computeStatus(ref.removePrefix("chain::"), seen)
                if (state == ScenarioState.Skipped) ScenarioState.Idle else state
            }
            else -> resolveStatus(ref)
        }
    }

    private fun isDependentOn(pipelineName: String): Boolean {
        val root = rootPipeline ?: return false
        // The root pipeline is never counted as its own dependency.
        if (pipelineName == root.name) return false
        return root.deps.contains(pipelineName)
    }

    private fun resolveStatus(scenarioName: String): ScenarioState {
        val live = getNodeStatus(scenarioName)
        // Only a Skipped live status falls back to the past run record; no record gives Idle.
        if (live != ScenarioState.Skipped) return live
        return nodeMap[scenarioName]?.let(RunStateMapper::stateOf) ?: ScenarioState.Idle
    }

    fun isCyclic(pipelineName: String): Boolean {
        val root = rootPipeline ?: return false
        val node = mainNode?.takeIf { it.name == pipelineName } ?: return false
        // Progress inside 1..maxRuns rules out a cycle. With maxRuns 3, progress 2 returns false,
        // while progress 0 or 4 goes on to the name and alias check.
        if (root.progress in 1L..node.maxRuns) return false
        return (root.primaryName == pipelineName || pipelineName in root.aliases)
    }

}
