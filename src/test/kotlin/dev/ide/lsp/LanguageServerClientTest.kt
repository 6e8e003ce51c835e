/*
 * Tests the client's handling of requests and notifications that the scripted server sends. `open`
 * builds a project of three `.ts` files and opens `a.ts` in an editor. That triggers the script
 * body inside the server's didOpen handler, and the server then publishes every answer collected
 * by `ask` as a diagnostic message. One listener on the project bus (push diagnostics, refresh)
 * and the application bus (notifications) appends to `events`. `open` blocks until the diagnostics
 * arrive, then passes their messages to the test body.
 */
package dev.ide.lsp

import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.ui.TestDialogManager
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.client.LanguageServerPushDiagnosticsListener as Diagnostics
import dev.j_a.ide.lsp.api.client.LanguageServerRefreshListener as Refresh
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures.TextDocument
import dev.j_a.ide.lsp.api.uri.DocumentUri
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.eclipse.lsp4j.PublishDiagnosticsParams
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** Each script runs when a.ts opens and publishes what `ask` got as diagnostics. */
class LanguageServerClientTest {
    /** What the listeners saw, added to from the threads that tell them. */
    private val events = CopyOnWriteArrayList<String>()
    /**
     * JUnit makes a new instance for each test, so each test gets its own connection. `reset`
     * disconnects it so one test's notifications cannot reach another's listener.
     */
    private val application = ApplicationManager.getApplication().messageBus.connect()

    @AfterEach
    fun reset() {
        application.disconnect()
        TestDialogManager.setTestDialog(null)
        // Undoes the `false` that the messages test sets in its `setUp`.
        System.setProperty("idea.is.unit.test", "true")
    }

    /**
     * In UTF-8, `é` takes 2 bytes and `😀` takes 4, so the `x` of `a.ts` spans bytes 6 to 7. The
     * edit test's `range(6, 7)` depends on this.
     */
    private fun open(body: String, setUp: () -> Unit = {}, test: TestProject.(List<String>) -> Unit) = TestProject(mapOf("a.ts" to "é😀x\n", "b.ts" to "", "d.ts" to ""), """
module.exports = { capabilities: { textDocumentSync: 1, positionEncoding: 'utf-8' }, notifications: { async 'textDocument/didOpen'(p, server) {
    const { request, notify } = server, answers = [], ask = async (method, params) => answers.push(await request(method, params)),
        uri = (name) => p.textDocument.uri.replace('a.ts', name), range = (start, end) => ({ start: { line: 0, character: start }, end: { line: 0, character: end } });
    if (!p.textDocument.uri.endsWith('/a.ts')) return;
    $body
    notify('textDocument/publishDiagnostics', { uri: uri('a.ts'), diagnostics: answers.map((answer) => ({ range: range(0, 0), message: JSON.stringify(answer) })) });
} } };""").use { it.run {
        val published = CompletableFuture<List<String>>()
        val listener = object : Diagnostics, Refresh, Notifications {
            // Only the first publish completes the future; later ones are ignored.
            override fun receivedPushDiagnostics(configuration: LanguageServerConfiguration<*>, diagnostics: PublishDiagnosticsParams) { published.complete(diagnostics.diagnostics.map { it.message }) }
            override fun refreshRequested(configuration: LanguageServerConfiguration<*>, reason: Refresh.EditorRefreshReason, uri: DocumentUri?) { events += "$reason $uri" }
            override fun notify(notification: Notification) { events += "${notification.type} ${notification.content}" }
        }
        project.messageBus.connect().run { subscribe(Diagnostics.TOPIC, listener); subscribe(Refresh.TOPIC, listener) }
        application.subscribe(Notifications.TOPIC, listener)
        setUp()
        host.openEditor("a.ts")
        // Throws `TimeoutException` when no diagnostics arrive within 20 seconds, failing the
        // test.
        test(published.get(20, TimeUnit.SECONDS))
    } }

    @Test
    fun `registrations change what is supported`() = open("""
    await request('client/registerCapability', { registrations: [{ id: '1', method: 'textDocument/references' }, { id: '2', method: 'textDocument/rename' }] });
    await request('client/unregisterCapability', { unregisterations: [{ id: '2', method: 'textDocument/rename' }] });""") {
        val configuration = LanguageServerManager.getInstance(project).findServerConfigurations { true }.single()
        // Neither provider is declared statically. References stays registered and rename is
        // unregistered, giving `true`, `false`.
        assertEquals(listOf(true, false), listOf(TextDocument.references, TextDocument.rename).map { configuration.isSupported(host.file("a.ts"), it, null) })
    }

    @Test
    fun `workspace edits apply in the server's encoding`() = open("""
    await ask('workspace/applyEdit', { edit: { changes: { [uri('a.ts')]: [{ range: range(6, 7), newText: 'X\r\n' }] } } });
    await ask('workspace/applyEdit', { edit: { documentChanges: [{ kind: 'create', uri: uri('n/n.ts') },
        { textDocument: { uri: uri('n/n.ts') }, edits: [{ range: range(0, 0), newText: 'new' }] },
        { kind: 'rename', oldUri: uri('b.ts'), newUri: uri('c.ts') }, { kind: 'delete', uri: uri('d.ts') }] } });""") {
        assertEquals(List(2) { """{"applied":true}""" }, it)
        // `range(6, 7)` replaces `x` with `X\r\n`. That gives `é😀X`, then the line break `\n` in
        // the document, then the original `\n`.
        assertEquals(listOf("é😀X\n\n", "new"), listOf("a.ts", "n/n.ts").map { FileDocumentManager.getInstance().getDocument(host.file(it))!!.text })
        // The folder `n` holds the created `n.ts`, `b.ts` became `c.ts`, and `d.ts` is gone.
        assertEquals(listOf("a.ts", "c.ts", "n"), dir.list()!!.sorted())
    }

    @Test
    fun `diagnostics and refresh requests reach listeners`() =
        open("for (const kind of ['semanticTokens', 'codeLens', 'inlayHint', 'inlineValue', 'diagnostic']) await request('workspace/' + kind + '/refresh');") {
            // Five workspace refreshes plus one refresh for the published diagnostics.
            waitUntil { events.size == 6 }
            val reasons = Refresh.EditorRefreshReason.entries
            // The five workspace refreshes carry no URI and must match the enum entries after the
            // first, in order. The first entry comes last, for `a.ts`, once diagnostics are
            // published.
            assertEquals(reasons.drop(1).map { "$it null" } + "${reasons[0]} ${DocumentUri.of(host.file("a.ts"))}", events)
        }

    @Test
    fun `messages shown and asked, documents opened`() = open("""
    for (const [kind, type] of [['log', 3], ['log', 4], ['show', 2], ['show', 1]]) notify('window/' + kind + 'Message', { type, message: kind + type });
    await ask('window/showMessageRequest', { type: 3, message: 'pick', actions: [{ title: 'Yes' }, { title: 'No' }] });
    for (const name of ['b.ts', 'x.ts']) await ask('window/showDocument', { uri: uri(name) });""", {
        System.setProperty("idea.is.unit.test", "false")
        // The test dialog records each message it is shown and picks index 1, the second action.
        TestDialogManager.setTestDialog { events += it; 1 }
    }) {
        // Index 1 picks `No`. `showDocument` succeeds for the existing `b.ts` and fails for the
        // missing `x.ts`.
        assertEquals(listOf("""{"title":"No"}""", """{"success":true}""", """{"success":false}"""), it)
        // The refresh for the diagnostics comes last, after the listener has been given them.
        waitUntil { events.size == 5 }
        // Of the log messages only type 3 becomes a notification; type 4 is dropped. The error
        // `show1` and the request `pick` went to the dialog, recorded without a type.
        assertEquals(listOf("INFORMATION log3", "WARNING show2", "show1", "pick", "TextDocumentPushDiagnostics ${DocumentUri.of(host.file("a.ts"))}"), events)
        // Opening `b.ts` through `showDocument` sends a second didOpen.
        received("textDocument/didOpen", count = 2)
    }

    @Test
    fun `workspace folders and configuration`() =
        open("await ask('workspace/workspaceFolders'); await ask('workspace/configuration', { items: [{ section: 'a' }] });") {
            // The single workspace folder is the project directory under its own name. The unknown
            // section `a` is answered with null.
            assertEquals(listOf("""[{"uri":"${DocumentUri.of(dir.toPath())}","name":"${dir.name}"}]""", "[null]"), it)
        }

    @Test
    fun `work-done progress is shown and cancelled`() = open("""
    await request('window/workDoneProgress/create', { token: 't' });
    for (const value of [{ kind: 'begin', title: 'Load', cancellable: true }, { kind: 'report', message: 'half', percentage: 50 }]) notify('$/progress', { token: 't', value });""") {
        // Looks the indicator up again on each call, by the progress title `Load`.
        val indicator = { ProgressManager.getInstance().currentIndicators().singleOrNull { it.first == "Load" }?.second }
        // The report of 50 percent becomes a fraction of 0.5.
        assertEquals(true, waitUntil { indicator()?.run { text == "half" && fraction == 0.5 } == true })
        indicator()!!.cancel()
        // Cancelling the indicator sends the cancel request with the same token.
        assertEquals("""{"token":"t"}""", received("window/workDoneProgress/cancel").single()["params"].toString())
    }
}
