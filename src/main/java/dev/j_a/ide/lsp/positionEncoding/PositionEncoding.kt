package dev.j_a.ide.lsp.positionEncoding

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range

/**
 * How a [Position]'s character counts: in UTF-8 bytes, UTF-16 code units or code points (UTF-32).
 */
enum class PositionEncoding(val kind: String) {
    Utf8("utf-8"),
    Utf16("utf-16"),
    Utf32("utf-32");

    private fun width(codePoint: Int): Int =
        when (this) {
            Utf8 -> String(Character.toChars(codePoint)).toByteArray(Charsets.UTF_8).size
            Utf16 -> Character.charCount(codePoint)
            Utf32 -> 1
        }

    /** The position of the [offset] in the [document]. */
    fun toPosition(document: Document, offset: Int): Position {
        val line = document.getLineNumber(offset)
        val text = document.charsSequence
        var index = document.getLineStartOffset(line)
        var character = 0
        while (index < offset) {
            val codePoint = Character.codePointAt(text, index)
            character += width(codePoint)
            index += Character.charCount(codePoint)
        }
        return Position(line, character)
    }

    /** The offset of the [position] in the [document]; a position past a line's end is its end. */
    fun toOffset(document: Document, position: Position): Int {
        if (position.line >= document.lineCount) {
            return document.textLength
        }
        val text = document.charsSequence
        val end = document.getLineEndOffset(position.line)
        var index = document.getLineStartOffset(position.line)
        var character = 0
        while (index < end && character < position.character) {
            val codePoint = Character.codePointAt(text, index)
            character += width(codePoint)
            index += Character.charCount(codePoint)
        }
        return index
    }

    companion object {
        /** The encoding a server chose; LSP's default is UTF-16. */
        @JvmStatic
        fun of(kind: String?): PositionEncoding = entries.firstOrNull { it.kind == kind } ?: Utf16
    }
}

/** The text range of the LSP [range] in the [document]. */
fun rangeToTextRange(encoding: PositionEncoding, document: Document, range: Range): TextRange =
    TextRange(encoding.toOffset(document, range.start), encoding.toOffset(document, range.end))
