/*
 * Keeps one language server's identity across restarts and exposes its current run, held in
 * session, as a LanguageServerConfiguration. Members that need a run either throw through
 * requireSession or do nothing while session is null, as isSupported and the document sync methods
 * do. didOpen, didChange and didClose keep the server's view of editor documents in step. They use
 * the client's managed set so each file is opened once, and changed or closed only after it was
 * opened. stop clears session first, then shuts the server down and ends its process.
 */
package dev.ide.lsp.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerRequest
import dev.j_a.ide.lsp.api.SuspendingIdeLanguageServer
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.clientCapabilities.contains
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.serverCapabilities.ServerCapabilitiesStore
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeature
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.LanguageServerService
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.cancel
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withTimeoutOrNull
import org.eclipse.lsp4j.DidChangeTextDocumentParams
import org.eclipse.lsp4j.DidCloseTextDocumentParams
import org.eclipse.lsp4j.DidOpenTextDocumentParams
import org.eclipse.lsp4j.ServerInfo
import org.eclipse.lsp4j.TextDocumentContentChangeEvent
import org.eclipse.lsp4j.TextDocumentItem
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier
import org.eclipse.lsp4j.services.LanguageServer

/**
 * One language server of a project, across its restarts; while it runs, its configuration.
 */
internal class ServerHolder<T : LanguageServer>(
    val manager: LanguageServerManagerImpl,
    override val descriptor: LanguageServerDescriptor<T>,
) : LanguageServerConfiguration<T> {
    /** The current run; `null` while the server is not running. */
    @Volatile
    var session: ServerSession<out LanguageServer>? = null

    /**
     * Used by members that cannot answer without a run. While stopped, it throws
     * IllegalStateException naming the descriptor id.
     */
    private fun requireSession() = checkNotNull(session) { "Language server ${descriptor.id} is not running" }

    override val id: String get() = descriptor.id
    override val project: Project get() = manager.project
    override val positionEncoding: PositionEncoding get() = requireSession().positionEncoding
    /**
     * Unlike the getters around it, this one returns null instead of throwing when no run exists
     * or the server sent no serverInfo.
     */
    override val serverInfo: ServerInfo? get() = session?.initializeResult?.serverInfo
    override val serverCapabilities: ServerCapabilitiesStore get() = requireSession().client.serverCapabilitiesStore

    fun getServer(): SuspendingIdeLanguageServer = LanguageServerService(requireSession())

    override fun isSupported(file: VirtualFile, serverFeature: ServerFeature, clientFeature: ClientFeature?): Boolean {
        // session is read once into a local, so a concurrent stop cannot clear it between the
        // checks below.
        val session = session ?: return false
        // All three must hold: the descriptor accepts the file, the client advertised
        // clientFeature when one is given, and the server announced serverFeature.
        return descriptor.isSupported(file) &&
            (clientFeature == null || session.clientCapabilities.contains(clientFeature)) &&
            session.client.serverCapabilitiesStore.isSupported(serverFeature)
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun <R> sendRequestAsync(request: LanguageServerRequest<R>): R? =
        ServerRequestLambda(this, request.params) { request.send(it) }() as R?

    override suspend fun <R> callAsync(function: suspend (SuspendingIdeLanguageServer) -> R?): R? = ServerCallBridgeLambda(function, this)()

    override suspend fun notifyAsync(function: suspend (SuspendingIdeLanguageServer) -> Unit) = ServerCallLambda(function, this)()

    /** Opens a served [file] on the server. */
    fun didOpen(file: VirtualFile) {
        // Files are ignored while no run exists.
        val session = session ?: return
        val uri = DocumentUri.of(file)
        // Skipping an already managed URI keeps a file from being opened twice, for example when a
        // second editor opens on a file already sent.
        if (!descriptor.isSupported(file) || session.client.isManaged(uri)) return
        val document = FileDocumentManager.getInstance().getDocument(file) ?: return
        // manage is the last gate; if it returns false, nothing is sent.
        if (!session.client.manage(file)) return
        // The version is the document's modification stamp truncated to Int, the same source
        // didChange uses.
        val item = TextDocumentItem(uri.toString(), descriptor.getLanguageId(file), document.modificationStamp.toInt(), document.text)
        session.server.textDocumentService.didOpen(DidOpenTextDocumentParams(item))
    }

    /** Sends the whole new text of a managed [document]. */
    fun didChange(file: VirtualFile, document: Document) {
        val session = session ?: return
        val uri = DocumentUri.of(file)
        // Only documents opened on this server are sent, so unsupported files never reach it.
        if (!session.client.isManaged(uri)) return
        val identifier = VersionedTextDocumentIdentifier(uri.toString(), document.modificationStamp.toInt())
        // Full-text sync: every change sends the whole document, however small the edit.
        session.server.textDocumentService.didChange(DidChangeTextDocumentParams(identifier, listOf(TextDocumentContentChangeEvent(document.text))))
    }

    /** Closes a managed [file] on the server. */
    fun didClose(file: VirtualFile) {
        val session = session ?: return
        val uri = DocumentUri.of(file)
        if (!session.client.isManaged(uri)) return
        // The URI is unmanaged before the notification, so a later didOpen for it opens the file
        // anew.
        session.client.unmanage(uri)
        session.server.textDocumentService.didClose(DidCloseTextDocumentParams(uri.asIdentifier()))
    }

    /** Shuts the server down, ends its process and forgets the run. */
    suspend fun stop() {
        val session = session ?: return
        // Cleared first, so concurrent document events and findServerConfigurations treat the
        // server as stopped while it shuts down.
        this.session = null
        try {
            // shutdown gets at most 5 seconds; after a timeout, exit is still sent.
            withTimeoutOrNull(5000) { session.server.shutdown().await() }
            session.server.exit()
        } catch (e: Exception) {
            // Failures are logged instead of thrown, so the process is still reaped and the scope
            // still cancelled.
            descriptor.serverSupport.logger.warn("Language server ${descriptor.id} did not shut down", e)
        }
        session.client.disposeProgressManager()
        // After exit, the process gets 5 seconds to end on its own; otherwise it is killed and
        // awaited, so exitValue below has a value to report.
        if (!session.process.waitFor(5, TimeUnit.SECONDS)) {
            session.process.destroyForcibly().waitFor()
        }
        // The run's coroutines are cancelled only after the process has ended.
        session.coroutineScope.cancel()
        descriptor.serverSupport.logger.info("Language server ${descriptor.id} stopped (pid ${session.process.pid()}, exit code ${session.process.exitValue()})")
    }
}

/**
 * A holder of any server type, used where the type does not matter, as in openEditorsOn.
 */
internal typealias ServerEntry = ServerHolder<out LanguageServer>
