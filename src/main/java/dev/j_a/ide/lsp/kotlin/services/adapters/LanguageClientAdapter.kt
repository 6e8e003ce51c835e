/*
 * Lets the handling of server-to-client messages be written as suspend functions. The interface
 * has one method per message of lsp4j's LanguageClient. toLanguageClient builds the LanguageClient
 * that lsp4j calls: each request becomes a CompletableFuture made by a coroutine in the given
 * scope, and each notification becomes a launched coroutine. Telemetry, progress and trace are
 * called directly, with no coroutine.
 */
package dev.j_a.ide.lsp.kotlin.services.adapters

import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.future.future
import kotlinx.coroutines.launch
import org.eclipse.lsp4j.ApplyWorkspaceEditParams
import org.eclipse.lsp4j.ApplyWorkspaceEditResponse
import org.eclipse.lsp4j.ConfigurationParams
import org.eclipse.lsp4j.LogTraceParams
import org.eclipse.lsp4j.MessageActionItem
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.ProgressParams
import org.eclipse.lsp4j.PublishDiagnosticsParams
import org.eclipse.lsp4j.RegistrationParams
import org.eclipse.lsp4j.ShowDocumentParams
import org.eclipse.lsp4j.ShowDocumentResult
import org.eclipse.lsp4j.ShowMessageRequestParams
import org.eclipse.lsp4j.UnregistrationParams
import org.eclipse.lsp4j.WorkDoneProgressCreateParams
import org.eclipse.lsp4j.WorkspaceFolder
import org.eclipse.lsp4j.services.LanguageClient

/**
 * The suspending client interface; [toLanguageClient] joins it to lsp4j's [LanguageClient].
 */
interface LanguageClientAdapter {
    /**
     * These return nothing; the wrapper answers the server with a null result once they finish,
     * and an exception completes the future exceptionally.
     */
    suspend fun registerCapability(params: RegistrationParams)
    suspend fun unregisterCapability(params: UnregistrationParams)
    suspend fun applyEdit(params: ApplyWorkspaceEditParams): ApplyWorkspaceEditResponse
    /**
     * Not suspending: the wrapper calls this directly, outside any coroutine, as it does
     * notifyProgress and logTrace.
     */
    fun telemetryEvent(summary: Any?)
    suspend fun publishDiagnostics(diagnostics: PublishDiagnosticsParams)
    suspend fun logMessage(message: MessageParams)
    suspend fun showMessage(message: MessageParams)
    suspend fun showMessageRequest(requestParams: ShowMessageRequestParams): MessageActionItem?
    suspend fun showDocument(params: ShowDocumentParams): ShowDocumentResult
    /**
     * A null result is passed to the server as it is.
     */
    suspend fun getWorkspaceFolders(): List<WorkspaceFolder>?
    suspend fun getConfiguration(params: ConfigurationParams): List<Any?>?
    suspend fun createWorkDoneProgress(params: WorkDoneProgressCreateParams)
    fun notifyProgress(params: ProgressParams)
    fun logTrace(params: LogTraceParams)
    suspend fun refreshSemanticTokens()
    suspend fun refreshCodeLenses()
    suspend fun refreshInlayHints()
    /**
     * The wrapper maps lsp4j's refreshInlineValues to this method.
     */
    suspend fun refreshInlayValues()
    suspend fun refreshWorkspaceDiagnostics()

    /**
     * The lsp4j client for a launcher: each message runs in the [scope], started on the thread that
     * reads it so that messages are handled in the order they arrive.
     */
    fun toLanguageClient(scope: CoroutineScope): LanguageClient {
        val adapter = this
        // UNDISPATCHED runs the block on the calling thread up to its first suspension, so
        // handling starts in the order the messages arrive; after a suspension the rest runs on
        // the scope's dispatcher.
        fun <R> request(block: suspend () -> R): CompletableFuture<R> = scope.future(start = CoroutineStart.UNDISPATCHED) { block() }
        fun notification(block: suspend () -> Unit) {
            // A notification has no reply, so a failure goes to the scope's exception handling and
            // not to the server.
            scope.launch(start = CoroutineStart.UNDISPATCHED) { block() }
        }
        return object : LanguageClient {
            /**
             * Void-typed requests end with an explicit null because the block's value becomes the
             * future's result.
             */
            override fun registerCapability(params: RegistrationParams): CompletableFuture<Void?> = request { adapter.registerCapability(params); null }
            override fun unregisterCapability(params: UnregistrationParams): CompletableFuture<Void?> = request { adapter.unregisterCapability(params); null }
            override fun applyEdit(params: ApplyWorkspaceEditParams) = request { adapter.applyEdit(params) }
            /**
             * Passed straight through, so it runs on the caller's thread and bypasses the scope.
             */
            override fun telemetryEvent(`object`: Any?) = adapter.telemetryEvent(`object`)
            override fun publishDiagnostics(diagnostics: PublishDiagnosticsParams) = notification { adapter.publishDiagnostics(diagnostics) }
            override fun logMessage(message: MessageParams) = notification { adapter.logMessage(message) }
            override fun showMessage(messageParams: MessageParams) = notification { adapter.showMessage(messageParams) }
            override fun showMessageRequest(requestParams: ShowMessageRequestParams) = request { adapter.showMessageRequest(requestParams) }
            override fun showDocument(params: ShowDocumentParams) = request { adapter.showDocument(params) }
            override fun workspaceFolders() = request { adapter.getWorkspaceFolders() }
            override fun configuration(configurationParams: ConfigurationParams) = request { adapter.getConfiguration(configurationParams) }
            override fun createProgress(params: WorkDoneProgressCreateParams): CompletableFuture<Void?> = request { adapter.createWorkDoneProgress(params); null }
            override fun notifyProgress(params: ProgressParams) = adapter.notifyProgress(params)
            override fun logTrace(params: LogTraceParams) = adapter.logTrace(params)
            override fun refreshSemanticTokens(): CompletableFuture<Void?> = request { adapter.refreshSemanticTokens(); null }
            override fun refreshCodeLenses(): CompletableFuture<Void?> = request { adapter.refreshCodeLenses(); null }
            override fun refreshInlayHints(): CompletableFuture<Void?> = request { adapter.refreshInlayHints(); null }
            override fun refreshInlineValues(): CompletableFuture<Void?> = request { adapter.refreshInlayValues(); null }
            override fun refreshDiagnostics(): CompletableFuture<Void?> = request { adapter.refreshWorkspaceDiagnostics(); null }
        }
    }
}
