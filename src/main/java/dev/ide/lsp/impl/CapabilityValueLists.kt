/*
 * Lists every constant of four lsp4j enums, in declaration order, as the value sets that the
 * client capabilities advertise. @JvmField exposes each list to Java as a static field without a
 * getter.
 */
package dev.ide.lsp.impl

import org.eclipse.lsp4j.CompletionItemKind
import org.eclipse.lsp4j.DiagnosticTag
import org.eclipse.lsp4j.SymbolKind
import org.eclipse.lsp4j.SymbolTag

/**
 * The value sets that [ClientCapabilitiesFactory] advertises: every value LSP defines.
 */
internal object CapabilityValueLists {
    @JvmField
    val symbolKinds: List<SymbolKind> = SymbolKind.entries

    @JvmField
    val completionItemKinds: List<CompletionItemKind> = CompletionItemKind.entries

    @JvmField
    val symbolTags: List<SymbolTag> = SymbolTag.entries

    @JvmField
    val diagnosticTags: List<DiagnosticTag> = DiagnosticTag.entries
}
