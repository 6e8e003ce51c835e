package dev.j_a.ide.lsp.api.features.references.usage

import com.intellij.find.usages.api.SearchTarget
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * The element whose usages a language server finds: a [file] and a [range] of it.
 */
class LanguageServerUsageTargetElement(private val file: PsiFile, private val range: TextRange) : PsiElement, SearchTarget {
    override val project: Project get() = file.project
    override val containingFile: PsiFile get() = file
    override val textRange: TextRange get() = range
}
