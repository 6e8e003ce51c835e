// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.find.findUsages

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageInfo
import com.intellij.util.CommonProcessors
import com.intellij.util.Processor
import com.intellij.util.concurrency.ThreadingAssertions

class FindUsagesOptions(val project: Project)

abstract class FindUsagesHandler(val psiElement: PsiElement) {
    val project: Project get() = psiElement.project

    open fun processElementUsages(element: PsiElement, processor: Processor<in UsageInfo>, options: FindUsagesOptions): Boolean = true
}

abstract class FindUsagesHandlerFactory {
    abstract fun canFindUsages(element: PsiElement): Boolean
    abstract fun createFindUsagesHandler(element: PsiElement, forHighlightUsages: Boolean): FindUsagesHandler?

    companion object {
        @JvmField val EP_NAME = ExtensionPointName<FindUsagesHandlerFactory>("com.intellij.findUsagesHandlerFactory")
    }
}

object FindUsagesManager {
    /** Usages from the first factory that can find them; null without a handler. */
    fun findUsages(element: PsiElement): List<UsageInfo>? {
        ThreadingAssertions.assertBackgroundThread()
        val handler = FindUsagesHandlerFactory.EP_NAME.extensionList.firstOrNull { it.canFindUsages(element) }?.createFindUsagesHandler(element, false) ?: return null
        val processor = CommonProcessors.CollectProcessor<UsageInfo>()
        handler.processElementUsages(element, processor, FindUsagesOptions(handler.project))
        return processor.results.toList()
    }
}
