/*
 * Holds the run-state vocabulary: the ScenarioState enum, run records, and small objects that
 * build keys, fold states, summarise progress and classify reference strings. ParamResolver reads
 * driver-state maps from the model's primaryNode under keys of the form "<scope>:<name>" made by
 * ParamRef.key. KeyFactory builds "<index>:<name>" keys for per-driver results. ReferenceParser
 * decides what a reference names from its prefix alone.
 */
package app.catalog

enum class ScenarioState { Idle, Running, Passed, Failed, Skipped }

data class RunStatus(val name: String, val status: ScenarioState)

/** A scenario run: its live [state], the recorded [outcome] once there is one, keyed driver statuses. */
data class ScenarioRun(
    val name: String,
    val state: ScenarioState,
    val outcome: RunStatus? = null,
    val statusesByKey: Map<String, RunStatus> = emptyMap(),
    val maxRuns: Long = 0L,
)

/** The root pipeline's run; [progress] counts its runs. */
data class ProjectRun(
    val name: String,
    val state: ScenarioState,
    val outcome: RunStatus? = null,
    val statesByKey: Map<String, ScenarioState> = emptyMap(),
    val progress: Long = 0L,
    val deps: Set<String> = emptySet(),
    val primaryName: String? = null,
    val aliases: Set<String> = emptySet(),
)

/**
 * Enum names go into keys verbatim, mixed case included: the Scenario scope gives "Scenario:login"
 * and the CHAIN scope gives "CHAIN:nightly".
 */
enum class ParamScope { Scenario, Pipeline, GLOBAL, CHAIN }

/** The suite in progress: the keys it holds and, by key, the states of its drivers by index. */
data class ParamRef(
    val keys: Set<String> = emptySet(),
    val driverStates: Map<String, Map<Int, ScenarioState>> = emptyMap(),
) {
    companion object {
        /**
         * For example, key(ParamScope.Scenario, "login") is "Scenario:login". A name that itself
         * contains ':' is not escaped.
         */
        fun key(scope: ParamScope, name: String): String = "${scope.name}:$name"
    }
}

object ParamResolver {
    /** The scenario's driver states in the suite in progress, or null when it records none. */
    fun resolve(model: FlowModel, name: String): Map<Int, ScenarioState>? = paramMapOf(model, name)

    /**
     * Null when the model has no primaryNode or the suite holds no entry under "Scenario:<item>".
     */
    fun paramMapOf(model: FlowModel, item: String): Map<Int, ScenarioState>? =
        model.primaryNode?.driverStates?.get(ParamRef.key(ParamScope.Scenario, item))

    /**
     * Looks up the pipeline name under the CHAIN scope, that is under "CHAIN:<pipeline>".
     */
    fun chainParamMapOf(model: FlowModel, pipeline: String): Map<Int, ScenarioState>? =
        model.primaryNode?.driverStates?.get(ParamRef.key(ParamScope.CHAIN, pipeline))

    /** Any failure fails, else any run still running runs; only all passed passes, else idle. */
    fun aggregate(states: Collection<ScenarioState>): ScenarioState = when {
        // The order of checks sets precedence: [Running, Failed] gives Failed. [Passed, Skipped]
        // gives Idle, and so does an empty collection.
        ScenarioState.Failed in states -> ScenarioState.Failed
        ScenarioState.Running in states -> ScenarioState.Running
        states.isNotEmpty() && states.all { it == ScenarioState.Passed } -> ScenarioState.Passed
        else -> ScenarioState.Idle
    }
}

object KeyFactory {
    /**
     * For example, stateKey(2, "login") is "2:login". resultKey gives the same key for the same
     * index and id.
     */
    fun stateKey(driverIdx: Int, name: String): String = "$driverIdx:$name"

    // A chain node's result is keyed like a scenario's state.
    fun resultKey(driverIdx: Int, nodeId: String): String = stateKey(driverIdx, nodeId)
}

object RunStateMapper {
    /** The recorded outcome wins over the live state. */
    fun stateOf(run: ScenarioRun): ScenarioState = run.outcome?.status ?: run.state
}

data class ProgressStats(val checked: Int, val total: Int, val reached: Int) {
    /** Whole percent checked, or null with nothing to check. */
    fun percent(): Int? = if (total > 0) checked * 100 / total else null
}

data class CoverageTarget(
    val stats: ProgressStats? = null,
    val state: ScenarioState = ScenarioState.Idle,
    val finished: Boolean = false,
)

object TargetFactory {
    /** The coverage of [result] with the status of [state] (idle when null). */
    fun build(result: CoverageTarget?, state: RunStatus?, finished: Boolean = false): CoverageTarget =
        CoverageTarget(result?.stats, state?.status ?: ScenarioState.Idle, finished)
}

/** The suite in progress in numbers: keys it holds and its drivers per state. */
data class RunSummary(val heldKeys: Int, val driversByState: Map<ScenarioState, Int>) {
    companion object {
        /**
         * from(null) gives RunSummary(0, {}). Driver states {"a": {0: Passed, 1: Failed}, "b": {0:
         * Passed}} give {Passed: 2, Failed: 1}. States that never occur are absent from the map,
         * not zero.
         */
        fun from(progress: ParamRef?): RunSummary = RunSummary(
            progress?.keys?.size ?: 0,
            progress?.driverStates.orEmpty().values.flatMap { it.values }.groupingBy { it }.eachCount(),
        )
    }
}

/**
 * One reference syntax: `flow::<key>` a unit, `chain::<name>` a chain, `port::<name>` a port of
 * the owning chain; any other `<kind>::` or empty name is unresolved, and text without `::` a
 * scenario name.
 */
object ReferenceParser {
    /**
     * The prefixes include the "::" separator, so "flowx::a" matches none of them.
     */
    private const val FLOW = "flow::"
    private const val CHAIN = "chain::"
    private const val PORT = "port::"

    /**
     * itemKeyOf("flow::u1") is "u1". itemKeyOf("chain::c2") and itemKeyOf("flow::") are null.
     */
    fun itemKeyOf(reference: String): String? = reference.nameAfter(FLOW)

    // A unit's run status is recorded under its key.
    fun targetOf(reference: String): String? = itemKeyOf(reference)

    fun isChainRef(reference: String): Boolean = reference.nameAfter(CHAIN) != null

    fun isChainPortRef(reference: String): Boolean = reference.nameAfter(PORT) != null

    /**
     * "note::x" is unresolved, and so is "flow::" with its empty name. "checkout" is not, because
     * it has no "::".
     */
    fun isUnresolved(reference: String): Boolean =
        "::" in reference && listOf(FLOW, CHAIN, PORT).all { reference.nameAfter(it) == null }

    /**
     * Only a leading prefix counts, and an empty remainder is treated as no name.
     */
    private fun String.nameAfter(prefix: String): String? =
        if (startsWith(prefix)) removePrefix(prefix).ifEmpty { null } else null
}
