/*
 * Tells the language server which files were created by wrapping the given list in
 * CreateFilesParams and sending it.
 */
package dev.lsp.features.workspaceFileOperations

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer

import org.eclipse.lsp4j.CreateFilesParams
import org.eclipse.lsp4j.FileCreate

/** Handles `workspace/didCreateFiles` */
internal object CreateFilesHandler {
    /** Notifies the server about the created files */
    suspend operator fun invoke(
        server: SuspendingLanguageServer<*>,
        configuration: LanguageServerConfiguration<*>,
        files: List<FileCreate>,
    ) {
        // No edit comes back here, so unlike the willCreateFiles path nothing is applied.
        server.workspaceService.didCreateFiles(CreateFilesParams(files))
    }
}
