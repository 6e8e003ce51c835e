/*
 * Lets suspending code commit all pending documents of the handler's project.
 */
package dev.ide.lsp.features.references.usage

import com.intellij.openapi.application.EDT
import com.intellij.psi.PsiDocumentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LanguageServerFindUsagesHandler.commitDocuments(): Boolean {
    // Switches to the EDT for the commit and returns its Boolean result to the caller.
    return withContext(Dispatchers.EDT) {
        PsiDocumentManager.getInstance(project).commitAllDocumentsUnderProgress()
    }
}
