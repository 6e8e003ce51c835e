/*
 * Turns each reference location from a server into a UsageInfo and appends it to a shared list. It
 * implements the suspending processor type that processReferences expects.
 */
package dev.ide.lsp.features.references.usage

import com.intellij.openapi.application.readAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiManager
import com.intellij.usageView.UsageInfo
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.references.usage.LanguageServerUsageTargetElement
import dev.j_a.ide.lsp.positionEncoding.rangeToTextRange
import org.eclipse.lsp4j.Location

/** Adds a [UsageInfo] of its file and range to [usages] for each location. */
internal class ReferenceProcessorCoroutine(
    private val usages: MutableList<UsageInfo>,
    private val targetElement: LanguageServerUsageTargetElement,
) : suspend (LanguageServerConfiguration<*>, Location) -> Unit {
    override suspend fun invoke(configuration: LanguageServerConfiguration<*>, location: Location) {
        // All lookups run in one read action because PSI and documents must be read under one.
        readAction {
            // Locations whose URI has no virtual file, PSI file or document are skipped silently
            // and are not reported.
            val file = VirtualFileManager.getInstance().findFileByUrl(location.uri) ?: return@readAction
            val psiFile = PsiManager.getInstance(targetElement.project).findFile(file) ?: return@readAction
            val document = FileDocumentManager.getInstance().getDocument(file) ?: return@readAction
            // The LSP range is mapped back to offsets with the same server's position encoding
            // that produced it.
            val range = rangeToTextRange(configuration.positionEncoding, document, location.range)
            // processReferences awaits each call before making the next, so additions to the plain
            // list happen one at a time.
            usages.add(UsageInfo(psiFile, range.startOffset, range.endOffset))
        }
    }
}
