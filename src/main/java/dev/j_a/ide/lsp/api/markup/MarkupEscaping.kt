package dev.j_a.ide.lsp.api.markup

object MarkupEscaping {
    /** Escapes the characters that HTML gives a meaning. */
    @JvmStatic
    fun escapeForHtml(text: String): String =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;")
}
