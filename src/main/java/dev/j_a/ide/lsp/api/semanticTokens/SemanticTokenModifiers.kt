package dev.j_a.ide.lsp.api.semanticTokens

import org.eclipse.lsp4j.SemanticTokenModifiers as LspSemanticTokenModifiers

/**
 * The semantic token modifiers that LSP 3.17 defines.
 */
object SemanticTokenModifiers {
    /** The names of the standard token modifiers. */
    @JvmStatic
    fun registeredNames(): List<String> = listOf(
        LspSemanticTokenModifiers.Declaration, LspSemanticTokenModifiers.Definition, LspSemanticTokenModifiers.Readonly,
        LspSemanticTokenModifiers.Static, LspSemanticTokenModifiers.Deprecated, LspSemanticTokenModifiers.Abstract,
        LspSemanticTokenModifiers.Async, LspSemanticTokenModifiers.Modification, LspSemanticTokenModifiers.Documentation,
        LspSemanticTokenModifiers.DefaultLibrary,
    )
}
