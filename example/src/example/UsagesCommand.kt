/*
 * Runs both of the platform's find-usages paths for a language-server target and prints each hit.
 * The symbol-based UsageSearch query comes first, then the FindUsagesManager handler path, which
 * also prints the usage type. Both start from a LanguageServerUsageTargetElement built from the
 * identifier range around the offset. The command first waits up to 15 seconds for diagnostics so
 * the server has analysed the file.
 */
package example

import com.intellij.find.findUsages.FindUsagesManager
import com.intellij.find.usages.api.DefaultUsageSearchParameters
import com.intellij.find.usages.api.PsiUsage
import com.intellij.find.usages.api.UsageSearch
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.usages.impl.rules.UsageTypeProvider
import dev.j_a.ide.lsp.api.features.references.usage.LanguageServerUsageTargetElement

/** `usages FILE OFFSET`: both of the platform's find-usages paths for the symbol at that offset. */
fun usagesCommand(host: Host, args: List<String>) {
    val (path, offset) = args
    host.openEditor(path, offset.toInt())
    // The result of the wait is ignored; it only gives the server time, and the search goes ahead
    // even after a timeout.
    host.awaitDiagnostics(path, 15)
    val file = host.file(path)
    val document = FileDocumentManager.getInstance().getDocument(file)!!
    // When no identifier surrounds the offset, an empty range at the offset is used: offset 42
    // gives the range 42..42.
    val range = host.descriptor.clientCustomization.languageSyntaxSupport.findIdentifierRange(document, offset.toInt(), null)
        ?: TextRange(offset.toInt(), offset.toInt())
    val target = LanguageServerUsageTargetElement(PsiManager.getInstance(host.project).findFile(file)!!, range)
    println("[usages] usage search:")
    for (usage in UsageSearch.search(DefaultUsageSearchParameters(host.project, target))) {
        printUsage(host, (usage as PsiUsage).file, usage.range)
    }
    println("[usages] find usages handler:")
    for (usage in FindUsagesManager.findUsages(target).orEmpty()) {
        // The first provider that returns a type supplies it. If none does, the type is null and
        // prints as null.
        val type = UsageTypeProvider.EP_NAME.extensionList.firstNotNullOfOrNull { it.getUsageType(usage.element) }
        printUsage(host, usage.file, usage.navigationRange, " ($type)")
    }
}

/** Prints `path:line:column text of the line`. */
private fun printUsage(host: Host, file: PsiFile, range: TextRange, suffix: String = "") {
    val document = FileDocumentManager.getInstance().getDocument(file.virtualFile)!!
    // Both line and column are printed one-based, so an offset at the start of the third line
    // prints as 3:1.
    val line = document.getLineNumber(range.startOffset)
    val lineStart = document.getLineStartOffset(line)
    val text = document.getText(TextRange(lineStart, document.getLineEndOffset(line))).trim()
    println("  ${host.relativePath(file.virtualFile)}:${line + 1}:${range.startOffset - lineStart + 1} $text$suffix")
}
