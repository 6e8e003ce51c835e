/*
 * Before files are created, asks the language server for a workspace edit. If the server returns
 * one, the edit is applied inside a write action using the configured position encoding.
 */
package dev.lsp.features.workspaceFileOperations

import com.intellij.openapi.application.writeAction

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.ide.lsp.impl.WorkspaceEditApplier
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer

import org.eclipse.lsp4j.CreateFilesParams
import org.eclipse.lsp4j.FileCreate
import org.eclipse.lsp4j.WorkspaceEdit

/** Handles `workspace/willCreateFiles` */
internal object CreateFilesEditHandler {
    /** Requests a workspace edit for the created files and applies it, if one is returned */
    suspend operator fun invoke(
        server: SuspendingLanguageServer<*>,
        configuration: LanguageServerConfiguration<*>,
        files: List<FileCreate>,
    ) {
        // A null reply means the server has no edit to make, so the method returns early without
        // taking a write action.
        val edit: WorkspaceEdit = server.workspaceService.willCreateFiles(CreateFilesParams(files)) ?: return
        // Changes to IntelliJ documents and files must happen under a write action.
        writeAction {
            // Passing positionEncoding makes the edit's positions be read in the configuration's
            // encoding.
            WorkspaceEditApplier.applyEdit(configuration.positionEncoding, edit)
        }
    }
}
