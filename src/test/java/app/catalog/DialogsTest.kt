/*
 * Drives the catalog's Compose dialogs, the Enter-submit panel, the timer helpers and the default
 * preview slots through one compose test rule. Each test sets content, sends text and key events
 * to the single text-editable node on screen, and then checks the recorded callbacks and the
 * visible text. The `field` and `press` helpers depend on exactly one node that accepts text input
 * being present, so every test renders at most one such field.
 */
package app.catalog

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.unit.dp
import app.catalog.example.noOpActions
import ge.devtool.app.ui.chrome.uiId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class DialogsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * A getter rather than a stored value, so each use runs the query again against the current
     * tree after recomposition. onNode fails when more than one node matches.
     */
    private val field get() = rule.onNode(hasSetTextAction())

    /**
     * Key events are sent to the text field node, so the dialogs' Enter and Escape handling is
     * reached through the focused field.
     */
    private fun press(key: Key) = field.performKeyInput { pressKey(key) }

    @Test
    fun `new flow dialog previews the file, blocks blank and clashing names and submits the trimmed one`() {
        // The one existing flow, "login" in group "f1", is what makes the typed name "login" clash
        // later. The module "Auth" is expected to reappear in the submitted request.
        val model = FlowModel(
            CatalogSnapshot(
                flows = listOf(Item("u1", "login", group = "f1", moduleName = "Auth")),
                packages = listOf(Entry("f1", "Login", collectionName = "Auth")),
                modules = listOf(Module("auth", "Auth")),
            ),
            RunSnapshot(), DeviceSnapshot(), EditorContext(), noOpActions(),
        )
        val submitted = mutableListOf<NewFlowRequest>()
        var dismissed = 0
        // itemName "f1" selects the folder. Submissions and dismissals are only counted here, so
        // the assertions can check both how many there were and what they contained.
        rule.setContent { NewFlowDialog(model, { submitted += it }, { dismissed++ }, itemName = "f1") }
        rule.onNodeWithTag("flows.newFlow").assertExists()
        // With an empty name the preview shows untitled.ds under the folder's path.
        rule.onNodeWithText("login/untitled.ds").assertExists()
        // Enter on a blank name must not submit. The check at the assertion below covers both this
        // press and the clashing one.
        press(Key.Enter)
        field.performTextInput("login")
        rule.onNodeWithText("Another unit in this folder has this name.").assertExists()
        press(Key.Enter)
        assertTrue(submitted.isEmpty())
        // Replacement sets the text to exactly "  My Flow! ". The preview then shows my_flow.ds,
        // while the request keeps the trimmed "My Flow!" together with group "f1" and module
        // "Auth".
        field.performTextReplacement("  My Flow! ")
        rule.onNodeWithText("login/my_flow.ds").assertExists()
        press(Key.Enter)
        assertEquals(listOf(NewFlowRequest("My Flow!", "f1", "Auth")), submitted)
        // Escape reaches the dismiss callback exactly once.
        press(Key.Escape)
        assertEquals(1, dismissed)
    }

    @Test
    fun `a name prompt reports typed text, shows the transform's message and submits on Enter`() {
        var value by mutableStateOf("")
        var submits = 0
        // The dialog is controlled: the value lives in test state and is written back through the
        // change callback. The trailing lambda maps a name to a message, returning "taken" for
        // "nightly" and null for anything else.
        rule.setContent { NewChainDialog(value, { value = it }, { submits++ }) { if (it == "nightly") "taken" else null } }
        rule.onNodeWithTag("flows.newChain").assertExists()
        rule.onNodeWithText("New chain").assertExists()
        rule.onNodeWithText("Chain name").assertExists()
        field.performTextInput("nightly")
        assertEquals("nightly", value)
        rule.onNodeWithText("taken").assertExists()
        // Enter still submits while the transform's message is shown.
        press(Key.Enter)
        assertEquals(1, submits)
    }

    @Test
    fun `the module prompt keeps its own text and shows its hint`() {
        val typed = mutableListOf<String>()
        // This dialog holds its own text. The test only records each change and renders "says "
        // plus the text as the hint message.
        rule.setContent { NewModuleDialog({ typed += it }, {}) { "says $it" } }
        rule.onNodeWithText("groups units, scenarios and chains for one product area").assertExists()
        field.performTextInput("Pay")
        // performTextInput delivers the whole string as one edit, so exactly one change is
        // recorded.
        assertEquals(listOf("Pay"), typed)
        rule.onNodeWithText("says Pay").assertExists()
    }

    @Test
    fun `inline prompt confirms the trimmed name only when it is not blank`() {
        val confirmed = mutableListOf<String>()
        rule.setContent { InlineFlowNamePrompt("login", initialName = "Old", onConfirm = { confirmed += it }, onDismiss = {}) }
        rule.onNodeWithTag("scenario.inlineName").assertExists()
        rule.onNodeWithText("Rename inline unit").assertExists()
        // A whitespace-only name is ignored on Enter. Only the later, trimmed "Setup" reaches
        // onConfirm.
        field.performTextReplacement("   ")
        press(Key.Enter)
        field.performTextReplacement("  Setup ")
        press(Key.Enter)
        assertEquals(listOf("Setup"), confirmed)
    }

    @Test
    fun `panel submits once on Enter, passes other keys, and cancels on Esc and the scrim`() {
        var text by mutableStateOf("")
        var submits = 0
        var cancels = 0
        rule.setContent {
            // Remembered so the same requester survives recomposition. LaunchedEffect asks for
            // focus once, after the first composition, so the field starts out focused.
            val requester = remember { FocusRequester() }
            // 300.dp is the panel's width. The "panel" tag is used later to click inside it.
            EnterSubmitPanel(300.dp, Modifier.uiId("panel"), { cancels++ }, { submits++ }) {
                BasicTextField(text, { text = it }, Modifier.focusRequester(requester))
            }
            LaunchedEffect(Unit) { requester.requestFocus() }
        }
        field.performTextInput("ab")
        // Backspace is passed through to the field, turning "ab" into "a", while Enter is taken by
        // the panel as one submit.
        field.performKeyInput {
            pressKey(Key.Backspace)
            pressKey(Key.Enter)
        }
        assertEquals("a", text)
        assertEquals(1, submits)
        press(Key.Escape)
        assertEquals(1, cancels)
        // A click inside the panel must not cancel.
        rule.onNodeWithTag("panel").performTouchInput { click(center) }
        assertEquals(1, cancels)
        // A click near the root's top-left corner lands on the scrim outside the 300.dp panel,
        // which counts as the second cancel.
        rule.onRoot().performTouchInput { click(Offset(5f, 5f)) }
        assertEquals(2, cancels)
    }

    @Test
    fun `timers tick while active and measure from start to end after`() {
        val ticks = mutableListOf<Long>()
        val start = System.currentTimeMillis() - 5_000
        var elapsed = -1L
        var stopped = -1L
        var unstarted = -1L
        // With auto-advance off, frames run only when the test moves the clock.
        rule.mainClock.autoAdvance = false
        rule.setContent {
            ticks += rememberElapsedMillis(active = true)
            // Active, with a start 5 s in the past and an end of 0: the time is measured from
            // start to now, so at least 5000.
            elapsed = countdownMillis(true, start, 0L)
            // Inactive, so the result is end minus start: 4000 − 1000 = 3000.
            stopped = countdownMillis(false, 1_000L, 4_000L)
            // A start of 0 counts as not started and gives 0 even though the timer is active.
            unstarted = countdownMillis(true, 0L, 4_000L)
        }
        rule.mainClock.advanceTimeByFrame()
        assertTrue(elapsed >= 5_000)
        assertEquals(3_000L, stopped)
        assertEquals(0L, unstarted)
        val before = ticks.last()
        // The short real sleep moves the wall clock past the first reading. Advancing the test
        // clock by 1100 ms then lets the ticker recompose with a larger value.
        Thread.sleep(5)
        rule.mainClock.advanceTimeBy(1_100)
        assertTrue(ticks.last() > before)
    }

    @Test
    fun `default title renderer gives no title and preview slots draw nothing`() {
        var title: String? = "unset"
        rule.setContent {
            // The local's default renderer returns null, which replaces the "unset" marker.
            title = localTitleRenderer.current(SummaryInput())
            Box(Modifier.uiId("slots")) {
                FlowPreviews.flowPreview(CaseCoverage())
                FlowPreviews.pipelinePreview(PipelineCase())
                FlowPreviews.chainPreview(ScenarioCase("s", "s", null) {})
            }
        }
        assertNull(title)
        // The preview slots emit no layout, so the wrapping box measures 0 by 0.
        rule.onNodeWithTag("slots").assertWidthIsEqualTo(0.dp).assertHeightIsEqualTo(0.dp)
    }
}
