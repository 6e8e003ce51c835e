/*
 * Decides whether the rename action gets a language-server renamer: it takes the project, file and
 * editor from the data context, asks the LanguageServerManager for configurations that support
 * rename or linked editing ranges for that file on both the server and the client side, and
 * returns one LanguageServerChoosingRenamer, given the whole data context, when any configuration
 * does.
 */
package dev.j_a.ide.lsp.features.rename

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.refactoring.rename.Renamer
import com.intellij.refactoring.rename.RenamerFactory
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures

/** Offers the [LanguageServerChoosingRenamer] in an editor of a file whose server renames or edits linked ranges. */
internal class LanguageServerRenamerFactory : RenamerFactory {
    override fun createRenamers(dataContext: DataContext): Collection<Renamer> {
        val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return emptyList()
        val file = dataContext.getData(CommonDataKeys.VIRTUAL_FILE) ?: return emptyList()
        // The editor is only checked, not kept: with no editor, no renamer is offered.
        dataContext.getData(CommonDataKeys.EDITOR) ?: return emptyList()
        val configurations = LanguageServerManager.getInstance(project).findServerConfigurations {
            it.isSupported(file, ServerFeatures.TextDocument.rename, ClientFeatures.TextDocument.rename) ||
                it.isSupported(file, ServerFeatures.TextDocument.linkedEditingRange, ClientFeatures.TextDocument.linkedEditingRanges)
        }
        return if (configurations.isEmpty()) emptyList() else listOf(LanguageServerChoosingRenamer(dataContext))
    }
}
