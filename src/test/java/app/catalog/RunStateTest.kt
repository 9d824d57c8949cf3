/*
 * Checks how FlowModel derives scenario, chain and unit states from a CatalogSnapshot and a
 * RunSnapshot, and how it picks actions, resolves references, summarizes suites and formats
 * durations. Each test builds a fresh model through `model`, with an empty device and editor
 * context and no-op actions unless it passes its own. Most tests walk a precedence order, from
 * suite-held keys through param maps and recorded or keyed runs down to plain unit statuses, by
 * adding one higher source at a time.
 */
package app.catalog

import app.catalog.ScenarioState.Failed
import app.catalog.ScenarioState.Idle
import app.catalog.ScenarioState.Passed
import app.catalog.ScenarioState.Running
import app.catalog.ScenarioState.Skipped
import app.catalog.example.noOpActions
import ge.devtool.app.ui.chrome.StatusTone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Locale

class RunStateTest {
    private fun model(graph: CatalogSnapshot = CatalogSnapshot(), run: RunSnapshot, actions: ConductorActions = noOpActions()) =
        FlowModel(graph, run, DeviceSnapshot(), EditorContext(), actions)

    /**
     * Each entry is keyed by its name, and its RunStatus carries the same name.
     */
    private fun statuses(vararg states: Pair<String, ScenarioState>) = states.associate { (k, v) -> k to RunStatus(k, v) }

    /**
     * The keys are the held ones. Each map goes from a param key to its per-index states.
     */
    private fun suite(keys: Set<String> = emptySet(), vararg maps: Pair<String, Map<Int, ScenarioState>>) =
        ParamRef(keys, maps.toMap())

    @Test
    fun `node status takes the suite's key, its param map, a recorded run, then the units`() {
        val graph = CatalogSnapshot(pipelines = listOf(Link("s", "m", items = listOf("u1", "u2")), Link("t", "m", items = listOf("u1"))))
        val units = RunSnapshot(runStatuses = statuses("u1" to Running, "u2" to Failed))
        assertEquals(Running, model(graph, units).getStatus("u1"))
        assertEquals(Idle, model(graph, units).getStatus("zz"))
        // Scenario "s" has u1 running and u2 failed and reports Failed, so a failed unit outranks
        // a running one.
        assertEquals(Failed, model(graph, units).getNodeStatus("s"))
        assertEquals(Running, model(graph, units).getNodeStatus("t"))
        // A name that is neither a unit nor a scenario reports Idle.
        assertEquals(Idle, model(graph, units).getNodeStatus("unknown"))
        val recorded = units.copy(pastScenarioRuns = mapOf("s" to ScenarioRun("s", Passed)))
        // A recorded past run for "s" replaces the state derived from its units.
        assertEquals(Passed, model(graph, recorded).getNodeStatus("s"))
        val params = recorded.copy(suiteProgress = suite(emptySet(), ParamRef.key(ParamScope.Scenario, "s") to mapOf(0 to Passed, 1 to Running)))
        // The scenario's param map holds 0 → Passed and 1 → Running. The result is Running, which
        // outranks the recorded Passed.
        assertEquals(Running, model(graph, params).getNodeStatus("s"))
        val held = params.copy(suiteProgress = params.suiteProgress!!.copy(keys = setOf(ParamRef.key(ParamScope.GLOBAL, "s"))))
        // Once the suite holds the key, the result is Skipped, which outranks the param map.
        assertEquals(Skipped, model(graph, held).getNodeStatus("s"))
    }

    @Test
    fun `state for a driver takes the param map, the run's keyed status, then the plain status`() {
        val m = model(run = RunSnapshot(
            runStatuses = statuses("case" to Passed, "blocked" to Skipped),
            pastScenarioRuns = mapOf("s" to ScenarioRun("s", Running, statusesByKey = mapOf(KeyFactory.stateKey(1, "case") to RunStatus("case", Failed)))),
            suiteProgress = suite(emptySet(), ParamRef.key(ParamScope.Scenario, "s") to mapOf(2 to Running)),
        ))
        // Index 2 has a param-map entry, so the result is a Running status named "case".
        assertEquals(RunStatus("case", Running), m.findStateFor("s", 2, "case"))
        // Index 1 matches the past run's keyed status built from stateKey(1, "case").
        assertEquals(Failed, m.getStatusFor("s", 1, "case"))
        // Index 0 has neither a param entry nor a keyed status, so the plain unit status Passed is
        // used.
        assertEquals(Passed, m.getStatusFor("s", 0, "case"))
        // The plain status Skipped yields no state here, and so the status falls back to Idle.
        assertNull(m.findStateFor("s", 0, "blocked"))
        assertEquals(Idle, m.getStatusFor("s", 0, "blocked"))
    }

    @Test
    fun `recursive status walks nested chains, guards cycles and reports dependents as none`() {
        val graph = CatalogSnapshot(
            // As a plain scenario name, "what::x" would be running.
            pipelines = listOf(Link("what::x", "m", items = listOf("u1"))),
            chains = listOf(
                Chain("top", "top", nodes = listOf("flow::u1", "chain::mid")),
                Chain("mid", "mid", nodes = listOf("flow::u2")),
                Chain("a", "a", nodes = listOf("flow::u1", "chain::b")),
                Chain("b", "b", nodes = listOf("chain::a")),
                Chain("odd", "odd", nodes = listOf("flow::u1", "what::x")),
            ),
        )
        val running = RunSnapshot(runStatuses = statuses("u1" to Running, "u2" to Running))
        // "top" holds u1, which is running, and "mid", whose u2 is running, so it reports Running.
        assertEquals(Running, model(graph, running).getStatusRecursive("top"))
        // A failure inside the nested "mid" makes the whole of "top" Failed.
        assertEquals(Failed, model(graph, running.copy(runStatuses = statuses("u1" to Running, "u2" to Failed))).getStatusRecursive("top"))
        // "a" and "b" refer to each other. The walk stops on the cycle and reports Idle.
        assertEquals(Idle, model(graph, running).getStatusRecursive("a"))
        // The node "what::x" has an unrecognized prefix, and the chain reports Idle even though u1
        // is running.
        assertEquals(Idle, model(graph, running).getStatusRecursive("odd"))
        // The root run names "top" and lists "mid" among its deps. The root reports the run's
        // Passed, and the dependent "mid" reports Idle.
        val root = running.copy(chainRunState = ProjectRun("top", Passed, deps = setOf("mid")))
        assertEquals(Passed, model(graph, root).getStatusRecursive("top"))
        assertEquals(Idle, model(graph, root).getStatusRecursive("mid"))
        // A chain the suite holds is blocked, but as a nested reference it reports none.
        val held = running.copy(suiteProgress = suite(setOf(ParamRef.key(ParamScope.CHAIN, "mid"))))
        assertEquals(Skipped, model(graph, held).getStatusRecursive("mid"))
        assertEquals(Idle, model(graph, held).getStatusForIndex("top", 0, "chain::mid"))
    }

    @Test
    fun `status for an index takes the chain param map, the root's keyed result, then the reference`() {
        val m = model(run = RunSnapshot(
            runStatuses = statuses("u1" to Passed),
            chainRunState = ProjectRun("p", Running, statesByKey = mapOf(KeyFactory.resultKey(1, "flow::u1") to Failed)),
            suiteProgress = suite(emptySet(), ParamRef.key(ParamScope.CHAIN, "p") to mapOf(2 to Running)),
        ))
        // Index 2 has an entry in the chain's param map, so the result is Running.
        assertEquals(Running, m.getStatusForIndex("p", 2, "flow::u1"))
        // Index 1 matches the root's keyed result built from resultKey(1, "flow::u1").
        assertEquals(Failed, m.getStatusForIndex("p", 1, "flow::u1"))
        // With nothing keyed for index 0, the flow reference falls back to u1's own status,
        // Passed.
        assertEquals(Passed, m.getStatusForIndex("p", 0, "flow::u1"))
    }

    @Test
    fun `the live main node wins and a run outside its limits is cyclic`() {
        val run = RunSnapshot(
            pipelineRunStatus = ScenarioRun("s", Running, maxRuns = 3),
            pastScenarioRuns = mapOf("s" to ScenarioRun("s", Passed), "old" to ScenarioRun("old", Failed)),
            chainRunState = ProjectRun("root", Running, progress = 4, primaryName = "s"),
        )
        // The live pipeline run for "s" wins over its recorded Passed run.
        assertEquals(Running, model(run = run).findMainNode("s")?.state)
        // With no live run for "old", the recorded Failed run is returned.
        assertEquals(Failed, model(run = run).findMainNode("old")?.state)
        // The root's progress of 4 exceeds maxRuns of 3 for the primary "s", so the run counts as
        // cyclic.
        assertTrue(model(run = run).isCyclic("s"))
        // A progress of 2 is within the limit of 3.
        assertFalse(model(run = run.copy(chainRunState = run.chainRunState!!.copy(progress = 2))).isCyclic("s"))
        // Being listed in the root's aliases makes "s" cyclic even without progress past the
        // limit.
        assertTrue(model(run = run.copy(chainRunState = ProjectRun("root", Running, aliases = setOf("s")))).isCyclic("s"))
        assertFalse(model(run = run).isCyclic("old"))
    }

    @Test
    fun `coverage targets carry the latest coverage, the status and whether the run finished`() {
        val stats = ProgressStats(3, 4, 2)
        val m = model(run = RunSnapshot(
            runStatuses = statuses("u1" to Passed),
            latestCoverage = mapOf("u1" to CoverageTarget(stats), "s" to CoverageTarget(stats), "root" to CoverageTarget(stats)),
            pipelineRunStatus = ScenarioRun("s", Failed, outcome = RunStatus("s", Failed)),
            chainRunState = ProjectRun("root", Passed, outcome = RunStatus("root", Passed), progress = 1),
        ))
        // A unit carries its coverage and status, and its finished flag stays false.
        assertEquals(CoverageTarget(stats, Passed, false), m.findItem2("u1"))
        // The pipeline run has an outcome, so the node reports its Failed state as finished.
        assertEquals(CoverageTarget(stats, Failed, true), m.findNode("s"))
        assertEquals(CoverageTarget(stats, Passed, true), m.findPipeline("root"))
        // An unknown name gives null coverage, Idle and unfinished.
        assertEquals(CoverageTarget(null, Idle, false), m.findPipeline("other"))
    }

    @Test
    fun `actions resolve to the caller's callbacks in order`() {
        val primary = {}
        val secondary = {}
        val scoped = {}
        val actions = noOpActions().copy(primaryAction = primary, secondaryAction = secondary, scopedAction = scoped)
        val live = RunSnapshot(pipelineRunStatus = ScenarioRun("s", Running, maxRuns = 1))
        // A live run within its single allowed run resolves to the primary action.
        assertSame(primary, resolvePrimaryAction(model(run = live, actions = actions), "s"))
        val cyclic = live.copy(chainRunState = ProjectRun("p", Running, primaryName = "s"))
        // The same run, now named as the primary of a root run with no progress limit, counts as
        // cyclic and switches to the secondary action.
        assertSame(secondary, resolvePrimaryAction(model(run = cyclic, actions = actions), "s"))
        val inSuite = RunSnapshot(suiteProgress = suite(emptySet(), ParamRef.key(ParamScope.Scenario, "s") to mapOf(0 to Running)))
        assertTrue(hasAccess(model(run = inSuite), ParamScope.Scenario, "s"))
        // A scenario present in the suite's param map has access and resolves to the scoped
        // action.
        assertSame(scoped, resolvePrimaryAction(model(run = inSuite, actions = actions), "s"))
        assertSame(primary, resolvePrimaryAction(model(run = RunSnapshot(), actions = actions), "s"))

        val pipelineHeld = RunSnapshot(
            chainRunState = ProjectRun("p", Running),
            suiteProgress = suite(setOf(ParamRef.key(ParamScope.Pipeline, "p"))),
        )
        // The pipeline is held but its run has made no progress, so the alternate action is the
        // secondary one.
        assertSame(secondary, resolveAlternateAction(model(run = pipelineHeld, actions = actions), "p"))
        val ranOnce = pipelineHeld.copy(chainRunState = ProjectRun("p", Running, progress = 1))
        // After one step of progress, the held pipeline resolves to the scoped action.
        assertSame(scoped, resolveAlternateAction(model(run = ranOnce, actions = actions), "p"))
        // A name other than the root run's "p" stays on the secondary action.
        assertSame(secondary, resolveAlternateAction(model(run = ranOnce, actions = actions), "q"))
    }

    @Test
    fun `references resolve items, ports, chains and scenarios`() {
        val m = model(CatalogSnapshot(
            flows = listOf(Item("u1", "login", text = "user")),
            pipelines = listOf(Link("s", "m", text = "scenario"), Link("flow::ghost", "m", text = "tag")),
            chains = listOf(Chain("c", "c", ports = mapOf("port::host" to ChainPort("localhost")), text = "chain")),
        ), RunSnapshot())
        assertEquals("user", resolveReference(m, null, "flow::u1"))
        // An item reference never falls through to the tags, even when its item is unknown.
        assertNull(resolveReference(m, null, "flow::ghost"))
        // A port resolves only with a chain given as context. Without one, at the next check, the
        // result is null.
        assertEquals("localhost", resolveReference(m, "c", "port::host"))
        assertNull(resolveReference(m, null, "port::host"))
        assertEquals("chain", resolveReference(m, null, "chain::c"))
        // A bare name resolves to the scenario's text.
        assertEquals("scenario", resolveReference(m, null, "s"))
    }

    @Test
    fun `summary counts the suite's keys and driver states`() {
        val progress = suite(setOf("a", "b"), "x" to mapOf(0 to Passed, 1 to Failed), "y" to mapOf(0 to Passed))
        // Two held keys, and states counted across all maps: Passed twice (x[0] and y[0]) and
        // Failed once.
        val expected = RunSummary(2, mapOf(Passed to 2, Failed to 1))
        assertEquals(expected, RunSnapshot(suiteProgress = progress).summary)
        assertEquals(expected, model(run = RunSnapshot(suiteProgress = progress)).summary)
        // Without suite progress the summary is zero with no states.
        assertEquals(RunSummary(0, emptyMap()), RunSnapshot().summary)
    }

    @Test
    fun `each state has its tone and label`() {
        // Tones follow the enum order: Idle, Running, Passed, Failed, Skipped.
        assertEquals(
            listOf(StatusTone.Off, StatusTone.Running, StatusTone.Pass, StatusTone.Fail, StatusTone.Off),
            ScenarioState.entries.map { it.toStatusTone() },
        )
        assertEquals(listOf("idle", "running", "passed", "failed", "skipped"), ScenarioState.entries.map { it.toStatusLabel() })
    }

    @Test
    fun `durations and progress texts switch at their thresholds`() {
        val locale = Locale.getDefault()
        // US locale makes the decimal separator a point. The finally block restores the previous
        // default so other tests are unaffected.
        Locale.setDefault(Locale.US)
        try {
            // Under 1000 ms the value is shown in milliseconds, up to 59.9 s in seconds with one
            // decimal, and from 60 s on in minutes and seconds.
            assertEquals(listOf("999ms", "1.5s", "59.9s", "1m 0s"), listOf(999L, 1_500L, 59_900L, 60_000L).map(::formatDuration))
        } finally {
            Locale.setDefault(locale)
        }
        // formatClock shows minutes and seconds with no hour field, so one hour reads 60:00.
        assertEquals(listOf("2:05", "60:00"), listOf(125_000L, 3_600_000L).map(::formatClock))
        // The input here is in seconds: 72 becomes "1m 12s".
        assertEquals(listOf("59s", "1m 12s"), listOf(59L, 72L).map(::formatShortDuration))
        assertEquals(
            listOf("just now", "just now", "1 min ago", "59 min ago", "1 h ago", "1 d ago"),
            listOf(-5_000L, 59_999L, 60_000L, 3_599_999L, 3_600_000L, 86_400_000L).map { formatAge(100_000_000L + it, 100_000_000L) },
        )
        assertEquals("—", ProgressFormatter.percentText(null))
        // A total of zero is shown as a dash, the same as no stats.
        assertEquals("—", ProgressFormatter.percentText(ProgressStats(0, 0, 0)))
        // 1 of 3 is shown as 33%.
        assertEquals("33%", ProgressFormatter.percentText(ProgressStats(1, 3, 0)))
        assertEquals("1 of 3 checked · 2 reached", ProgressFormatter.checkedSummary(ProgressStats(1, 3, 2)))
        assertEquals("1 of 3 · 2 reached", ProgressFormatter.reachedSummary(ProgressStats(1, 3, 2)))
    }
}
