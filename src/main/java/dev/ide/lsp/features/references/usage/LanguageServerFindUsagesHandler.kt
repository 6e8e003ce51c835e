/*
 * Connects language-server references to both of the platform's find-usages entry points. The
 * handler factory accepts only LanguageServerUsageTargetElement, and its handler gathers
 * UsageInfos through ReferenceUsagesCollector in a blocking, cancellable coroutine.
 * FindAllUsagesCoroutine turns the same collector's results into text Usages for the symbol-based
 * search, and LanguageServerUsageSearcher offers a query for such targets.
 * LanguageServerUsageTypeProvider labels a usage as a language-server reference whenever some
 * running server handles references for its file.
 */
package dev.ide.lsp.features.references.usage

import com.intellij.find.findUsages.FindUsagesHandler
import com.intellij.find.findUsages.FindUsagesHandlerFactory
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.find.usages.api.PsiUsage
import com.intellij.find.usages.api.Usage
import com.intellij.find.usages.api.UsageSearchParameters
import com.intellij.find.usages.api.UsageSearcher
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageInfo
import com.intellij.usages.impl.rules.UsageType
import com.intellij.usages.impl.rules.UsageTypeProvider
import com.intellij.util.Processor
import com.intellij.util.Query
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.features.references.usage.LanguageServerUsageTargetElement
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures

/** The platform's find-usages handler for a language-server element. */
internal class LanguageServerFindUsagesHandler(element: LanguageServerUsageTargetElement) : FindUsagesHandler(element) {
    /**
     * Blocks the calling thread until collection finishes; runBlockingCancellable lets the
     * surrounding progress cancel it.
     */
    override fun processElementUsages(element: PsiElement, processor: Processor<in UsageInfo>, options: FindUsagesOptions): Boolean {
        val usages = runBlockingCancellable {
            commitDocuments()
            // The cast throws for any other element type. The factory below creates this handler
            // only for language-server targets.
            ReferenceUsagesCollector(element, element as LanguageServerUsageTargetElement).collect()
        }
        // all stops at the first false from the processor, and the handler returns that false. A
        // null result counts as no usages, so the handler returns true.
        return usages.orEmpty().all { processor.process(it) }
    }

    class Factory : FindUsagesHandlerFactory() {
        override fun canFindUsages(element: PsiElement): Boolean = element is LanguageServerUsageTargetElement

        /**
         * as? keeps the factory from throwing: for any other element it returns null.
         */
        override fun createFindUsagesHandler(element: PsiElement, forHighlightUsages: Boolean): FindUsagesHandler? =
            (element as? LanguageServerUsageTargetElement)?.let(::LanguageServerFindUsagesHandler)
    }
}

/** All usages of the search's language-server target, as [Usage]s. */
internal class FindAllUsagesCoroutine(private val parameters: UsageSearchParameters) {
    suspend fun findAll(): Collection<Usage> {
        // Any other target yields no usages instead of failing.
        val target = parameters.target as? LanguageServerUsageTargetElement ?: return emptyList()
        // Only the file and the navigation range carry over, as plain text usages.
        return ReferenceUsagesCollector(target, target).collect().orEmpty().map { PsiUsage.textUsage(it.file, it.navigationRange) }
    }
}

/** The platform's usage search for a language-server target. */
internal class LanguageServerUsageSearcher : UsageSearcher {
    override fun collectSearchRequests(parameters: UsageSearchParameters): Collection<Query<out Usage>> =
        if (parameters.target is LanguageServerUsageTargetElement) listOf(LanguageServerUsagesQuery(parameters)) else emptyList()
}

/** Usages in files that a server finds references in are language-server references. */
internal class LanguageServerUsageTypeProvider : UsageTypeProvider {
    override fun getUsageType(element: PsiElement): UsageType? {
        val file = element.containingFile.virtualFile
        val configurations = LanguageServerManager.getInstance(element.project).findServerConfigurations {
            it.isSupported(file, ServerFeatures.TextDocument.references, ClientFeatures.TextDocument.references)
        }
        // The type depends only on the element's file. An element in a file that some running
        // server serves references for is typed reference; otherwise null is returned, so other
        // providers are asked.
        return if (configurations.isEmpty()) null else LanguageServerUsageTypes.reference
    }
}
