/*
 * JUnit tests of the catalog's name checks, lookups, counts and derived-item merge, all run
 * against one fixed snapshot. The fixture is built to hit edge cases: a duplicate unit key, a unit
 * with no folder, folders whose ranks disagree with list order, a scenario whose folder is
 * missing, scenario folders with a null name or no owner, and tags the project does not declare.
 * The model wraps the snapshot with empty run, device and editor state and inert conductor
 * actions.
 */
package app.catalog

import app.catalog.example.noOpActions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CatalogTest {
    /**
     * Keys are reused on purpose: "u1" appears twice, and two units are named "login" in different
     * folders.
     */
    private val graph = CatalogSnapshot(
        flows = listOf(
            Item("u2", "logout", group = "f1", moduleName = "Auth"),
            Item("u1", "login", group = "f1", moduleName = "Auth"),
            Item("u3", "login", group = "f2", moduleName = "Auth"),
            Item("u4", "setup", moduleName = "Auth"),
            Item("u1", "shadow"),
        ),
        packages = listOf(
            Entry("f1", "Login", collectionName = "Auth"),
            Entry("f2", "Signup", parentKey = "f1", rank = 2, collectionName = "Auth"),
            Entry("f3", "Reset", parentKey = "f1", rank = 1, collectionName = "Auth"),
        ),
        pipelines = listOf(
            Link("refund", "Auth", targetKey = "n1", rank = 1, tags = listOf("slow", "draft")),
            Link("checkout", "Auth", targetKey = "n1"),
            Link("orphan", "Auth", targetKey = "gone", rank = 2),
        ),
        pipelineFolders = listOf(
            Note("n1", "smoke", ownerKey = "Auth"),
            Note("n2", "regression", ownerKey = "Auth"),
            Note("n3", null, ownerKey = "Auth"),
            Note("n4", "smoke"),
        ),
        chains = listOf(
            Chain("c1", "nightly", seriesKey = "auth", nodes = listOf("checkout", "chain::c2"), tags = listOf("slow")),
            Chain("c2", "weekly", seriesKey = "auth"),
        ),
        modules = listOf(Module("auth", "Auth"), Module("pay", "Payments")),
        projectTags = listOf(ProjectFile("slow")),
        suites = listOf(Suite("all", listOf("slow", "x"))),
    )
    /**
     * noOpActions comes from the example file, so these tests depend on it.
     */
    private val model = FlowModel(graph, RunSnapshot(), DeviceSnapshot(), EditorContext(), noOpActions())

    @Test
    fun `create checks report a clash only within the same scope`() {
        // The candidate " login " is trimmed and then clashes with u1 "login" in f1 of module
        // Auth.
        assertEquals("Another unit in this folder has this name.", UniqueNameChecker.unitNameConflict(model, "Auth", "f1", " login "))
        // u3 "login" sits in f2, and no unit in f1 is named "signup".
        assertNull(UniqueNameChecker.unitNameConflict(model, "Auth", "f1", "signup"))
        assertNull(UniqueNameChecker.unitNameConflict(model, "Payments", "f1", "login"))
        assertNotNull(UniqueNameChecker.chainNameConflict(model, "auth", "weekly"))
        assertNull(UniqueNameChecker.chainNameConflict(model, "pay", "weekly"))
        // n1 "smoke" is top level in Auth. n4 "smoke" has no owner, so it does not make Payments
        // clash.
        assertNotNull(UniqueNameChecker.pipelineFolderNameConflict(model, "Auth", null, "smoke"))
        assertNull(UniqueNameChecker.pipelineFolderNameConflict(model, "Payments", null, "smoke"))
        // Scenarios are named by key, and "checkout" sits in n1 but not in n2.
        assertNotNull(UniqueNameChecker.scenarioNameConflict(model, "n1", "Auth", "checkout"))
        assertNull(UniqueNameChecker.scenarioNameConflict(model, "n2", "Auth", "checkout"))
        // Modules are compared by label: "Payments" exists and "Billing" does not.
        assertNotNull(UniqueNameChecker.seriesNameConflict(model, "Payments"))
        assertNull(UniqueNameChecker.seriesNameConflict(model, "Billing"))
        assertNotNull(UniqueNameChecker.folderNameConflict(model, "Auth", null, "Login"))
        assertNull(UniqueNameChecker.folderNameConflict(model, "Payments", null, "Login"))
        // An existing parent's collection wins over the one given.
        assertNotNull(UniqueNameChecker.folderNameConflict(model, "Payments", "f1", "Reset"))
    }

    @Test
    fun `resolve passes a blank name and falls back to the first module`() {
        // A blank name passes without a clash report.
        assertNull(UniqueNameChecker.resolveUnitNameConflict(model, "Auth", "f1", "  "))
        assertNull(UniqueNameChecker.unitNameConflict(model, null, "f1", "login"))
        // With no module given, unitNameConflict finds nothing, while resolveUnitNameConflict
        // reports the clash with u1 "login" in f1.
        assertNotNull(UniqueNameChecker.resolveUnitNameConflict(model, null, "f1", "login"))
        // The expected results are: a non-blank name with no conflict needs a default, while a
        // conflict or a blank name does not.
        assertTrue(UniqueNameChecker.needsDefaultName("x", null))
        assertFalse(UniqueNameChecker.needsDefaultName("x", "clash"))
        assertFalse(UniqueNameChecker.needsDefaultName(" ", null))
    }

    @Test
    fun `rename checks every node kind and keeps one's own name`() {
        fun check(target: NodeRef, name: String) = UniqueNameChecker.targetNameConflict(model, target, name)
        // Each target is paired with a name its same-scope sibling already holds.
        val renames = listOf(
            NodeRef.Flow("u1", "login") to "logout",
            NodeRef.Pipeline("refund", "refund") to "checkout",
            NodeRef.Chain("c1", "nightly") to "weekly",
            NodeRef.Package("f2", "Signup") to "Reset",
            NodeRef.ScenarioFolder("n1", "smoke") to "regression",
            NodeRef.Module("auth", "Auth") to "Payments",
        )
        // Every kind must report the sibling's name and must accept its own current name, which is
        // excluded by id.
        for ((target, sibling) in renames) {
            assertNotNull(target.toString(), check(target, sibling))
            assertNull(target.toString(), check(target, target.current))
        }
        // An id that matches no record expects no clash even though "logout" exists in the
        // catalog.
        assertNull(check(NodeRef.Flow("u9", "x"), "logout"))
        // The expected result is that project and asset targets never report a clash.
        assertNull(check(NodeRef.Project("p", "p"), "Auth"))
        assertNull(check(NodeRef.Asset("auth", "img/a.png"), "Auth"))
    }

    @Test
    fun `lookups answer from the index and keep the first record of a key`() {
        // The first "u1" record ("login") wins over the later "shadow".
        assertEquals("login", model.findItem("u1")?.name)
        assertEquals("f2", model.findFolder("u3")?.key)
        assertNull(model.findFolder("u4"))
        assertEquals("checkout", model.findTag("checkout")?.key)
        assertEquals("weekly", model.findLink("c2")?.name)
        // Children of f1 come back in rank order: f3 (rank 1) before f2 (rank 2), the reverse of
        // list order.
        assertEquals(listOf("f3", "f2"), model.getFoldersFor("f1").map { it.key })
        // Expects login before logout, the reverse of their order in the fixture.
        assertEquals(listOf("login", "logout"), model.getPipelineFolders("f1").map { it.name })
        assertEquals(listOf("f1"), model.getStepsFor("Login").map { it.key })
        assertEquals(listOf("u4"), model.getScenariosFor("setup").map { it.key })
        // Expected in rank order 0, 1, 2, not in list order.
        assertEquals(listOf("checkout", "refund", "orphan"), model.getEntryScenariosFor("Auth").map { it.key })
        // Only "orphan" is expected, the scenario whose target folder "gone" names no Note.
        assertEquals(listOf("orphan"), model.getSourcePackagesFor("Auth").map { it.key })
        // Only n4 is expected, though n1 shares the name "smoke".
        assertEquals(listOf("n4"), model.getParamsFor("smoke").map { it.key })
        // n3, which has a null name, is still listed under its owner.
        assertEquals(listOf("n1", "n2", "n3"), model.getParamsFor2("Auth").map { it.key })
        assertEquals(listOf("checkout", "refund"), model.getRefsFor("n1").map { it.key })
        assertEquals(listOf("c1"), model.getDownstream("nightly").map { it.key })
        // c1's nodes include "chain::c2", and c2 has no nodes.
        assertTrue(model.hasLinkedPendingFixed("c1", "chain::c2"))
        assertFalse(model.hasLinkedPendingFixed("c2", "checkout"))
    }

    @Test
    fun `rank, depth and sequence count members, 0 when absent`() {
        // f1 holds two units and two folders.
        assertEquals(4, model.pipelineFolderCount("f1"))
        // Two units are named "login" (u1 and u3).
        assertEquals(2, model.groupCountForGrouping("login"))
        assertEquals(2, model.refCountFor("n1"))
        // All three scenarios have mode "Auth", including the one whose folder is missing.
        assertEquals(3, model.refCountFor("Auth"))
        assertEquals(0, model.pipelineFolderCount("nope"))
        assertEquals(0, model.refCountFor("nope"))
    }

    @Test
    fun `derived items list pipelines, then chains, then suites, with project tags only`() {
        // Pipelines keep fixture order here, not rank order. "draft" and "x" are dropped because
        // only "slow" is declared.
        assertEquals(
            listOf("refund" to listOf("slow"), "checkout" to emptyList(), "orphan" to emptyList(),
                "c1" to listOf("slow"), "c2" to emptyList(), "all" to listOf("slow")),
            model.derivedItems.map { it.key to it.tags },
        )
    }
}
