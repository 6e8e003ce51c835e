package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange

/**
 * What the client knows of the server's language.
 */
open class LanguageSyntaxSupport {
    /**
     * The range of the identifier at [offset] (or just before it): a match of [wordPattern] where it is
     * given, else a run of letters, digits, `_` and `$`; `null` where there is none.
     */
    open fun findIdentifierRange(document: Document, offset: Int, wordPattern: String?): TextRange? {
        val text = document.charsSequence
        if (wordPattern != null) {
            return Regex(wordPattern).findAll(text).firstOrNull { offset in it.range.first..it.range.last + 1 }
                ?.let { TextRange(it.range.first, it.range.last + 1) }
        }
        fun isIdentifierPart(index: Int) = index in text.indices && (text[index].isLetterOrDigit() || text[index] == '_' || text[index] == '$')
        var start = offset
        while (isIdentifierPart(start - 1)) start--
        var end = offset
        while (isIdentifierPart(end)) end++
        return if (start < end) TextRange(start, end) else null
    }
}
