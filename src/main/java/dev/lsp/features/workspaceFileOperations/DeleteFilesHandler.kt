/*
 * Tells the language server which files were deleted by wrapping the given list in
 * DeleteFilesParams and sending it.
 */
package dev.lsp.features.workspaceFileOperations

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer

import org.eclipse.lsp4j.DeleteFilesParams
import org.eclipse.lsp4j.FileDelete

/** Handles `workspace/didDeleteFiles` */
internal object DeleteFilesHandler {
    /** Notifies the server about the deleted files */
    suspend operator fun invoke(
        server: SuspendingLanguageServer<*>,
        configuration: LanguageServerConfiguration<*>,
        files: List<FileDelete>,
    ) {
        // The list is passed through unchanged, and no result is read or applied.
        server.workspaceService.didDeleteFiles(DeleteFilesParams(files))
    }
}
