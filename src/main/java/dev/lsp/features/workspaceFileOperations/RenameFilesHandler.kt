/*
 * Tells the language server which files were renamed by wrapping the given list in
 * RenameFilesParams and sending it.
 */
package dev.lsp.features.workspaceFileOperations

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer

import org.eclipse.lsp4j.FileRename
import org.eclipse.lsp4j.RenameFilesParams

/** Handles `workspace/didRenameFiles` */
internal object RenameFilesHandler {
    /** Notifies the server about the renamed files */
    suspend operator fun invoke(
        server: SuspendingLanguageServer<*>,
        configuration: LanguageServerConfiguration<*>,
        files: List<FileRename>,
    ) {
        // Each FileRename entry is passed through unchanged, and no result is read or applied.
        server.workspaceService.didRenameFiles(RenameFilesParams(files))
    }
}
