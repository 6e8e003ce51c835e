package dev.j_a.ide.lsp.api.semanticTokens

import org.eclipse.lsp4j.SemanticTokenTypes as LspSemanticTokenTypes

/**
 * The semantic token types that LSP 3.17 defines.
 */
object SemanticTokenTypes {
    /** The names of the standard token types. */
    @JvmStatic
    fun registeredNames(): List<String> = listOf(
        LspSemanticTokenTypes.Namespace, LspSemanticTokenTypes.Type, LspSemanticTokenTypes.Class,
        LspSemanticTokenTypes.Enum, LspSemanticTokenTypes.Interface, LspSemanticTokenTypes.Struct,
        LspSemanticTokenTypes.TypeParameter, LspSemanticTokenTypes.Parameter, LspSemanticTokenTypes.Variable,
        LspSemanticTokenTypes.Property, LspSemanticTokenTypes.EnumMember, LspSemanticTokenTypes.Event,
        LspSemanticTokenTypes.Function, LspSemanticTokenTypes.Method, LspSemanticTokenTypes.Macro,
        LspSemanticTokenTypes.Keyword, LspSemanticTokenTypes.Modifier, LspSemanticTokenTypes.Comment,
        LspSemanticTokenTypes.String, LspSemanticTokenTypes.Number, LspSemanticTokenTypes.Regexp,
        LspSemanticTokenTypes.Operator, LspSemanticTokenTypes.Decorator,
    )
}
