/*
 * Defines the suspending view of a language server and two small wrappers around lsp4j services.
 * Requests that return futures are awaited, so callers suspend instead of blocking, and
 * notifications are passed on as they are.
 */
package dev.j_a.ide.lsp.kotlin.services

import kotlinx.coroutines.future.await
import org.eclipse.lsp4j.CreateFilesParams
import org.eclipse.lsp4j.DeleteFilesParams
import org.eclipse.lsp4j.RenameFilesParams
import org.eclipse.lsp4j.SignatureHelp
import org.eclipse.lsp4j.SignatureHelpParams
import org.eclipse.lsp4j.WorkspaceEdit
import org.eclipse.lsp4j.services.LanguageServer
import org.eclipse.lsp4j.services.TextDocumentService
import org.eclipse.lsp4j.services.WorkspaceService

/**
 * The suspending view of an lsp4j server proxy of type [T].
 */
interface SuspendingLanguageServer<T : LanguageServer> {
    val workspaceService: SuspendingWorkspaceService

    fun signatureHelpService(): SuspendingSignatureHelpService

    fun languageServer(): T
}

class SuspendingWorkspaceService(private val service: WorkspaceService) {
    /**
     * A null result from the server comes back as null.
     */
    suspend fun willCreateFiles(params: CreateFilesParams): WorkspaceEdit? = service.willCreateFiles(params).await()

    /**
     * The did-methods are notifications: they return nothing and do not wait for any reply from
     * the server.
     */
    suspend fun didCreateFiles(params: CreateFilesParams) = service.didCreateFiles(params)

    suspend fun didDeleteFiles(params: DeleteFilesParams) = service.didDeleteFiles(params)

    suspend fun didRenameFiles(params: RenameFilesParams) = service.didRenameFiles(params)
}

class SuspendingSignatureHelpService(private val service: TextDocumentService) {
    /** The server's signature help; a server's `null` is a help without signatures. */
    suspend fun signatureHelp(params: SignatureHelpParams): SignatureHelp =
        service.signatureHelp(params).await() ?: SignatureHelp(emptyList(), null, null)
}
