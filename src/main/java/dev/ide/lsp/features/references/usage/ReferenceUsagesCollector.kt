/*
 * Collects reference usages of a PSI element by running the language-server references search at
 * the element's start offset in its file. The location is read under a read action, and the
 * processor is given the list that collect returns.
 */
package dev.ide.lsp.features.references.usage

import com.intellij.openapi.application.readAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageInfo
import dev.j_a.ide.lsp.api.features.references.usage.LanguageServerUsageTargetElement

internal class ReferenceUsagesCollector(private val element: PsiElement, private val targetElement: LanguageServerUsageTargetElement) {
    suspend fun collect(): List<UsageInfo>? {
        // Returns null, without searching, when the element's file has no virtual file.
        val (file, offset) = readAction { findFileAndOffset(element) } ?: return null
        val usages = ArrayList<UsageInfo>()
        LanguageServerReferencesSearch.processReferences(
            element.project,
            file,
            offset,
            false,
            ReferenceProcessorCoroutine(usages, targetElement)
        )
        return usages
    }

    /**
     * For an element spanning 120..135 this yields its virtual file paired with 120.
     */
    private fun findFileAndOffset(element: PsiElement): Pair<VirtualFile, Int>? {
        val virtualFile = element.containingFile.virtualFile
        if (virtualFile != null) {
            return Pair(virtualFile, element.textRange.startOffset)
        }

        return null
    }
}
