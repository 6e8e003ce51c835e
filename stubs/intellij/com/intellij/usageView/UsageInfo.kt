// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.usageView

import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/** Offsets relative to the start of [element]. */
open class UsageInfo(val element: PsiElement, startOffset: Int, endOffset: Int) {
    val rangeInElement: TextRange = TextRange(startOffset, endOffset)
    val file: PsiFile get() = element.containingFile
    val virtualFile: VirtualFile get() = file.virtualFile
    val navigationRange: TextRange get() = element.textRange.startOffset.let { TextRange(it + rangeInElement.startOffset, it + rangeInElement.endOffset) }
}
