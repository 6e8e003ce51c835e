// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.openapi.util

class TextRange(val startOffset: Int, val endOffset: Int) {
    val length: Int get() = endOffset - startOffset
    val isEmpty: Boolean get() = startOffset == endOffset

    fun contains(offset: Int) = offset in startOffset until endOffset
    fun subSequence(text: CharSequence): CharSequence = text.subSequence(startOffset, endOffset)
    fun substring(text: String): String = text.substring(startOffset, endOffset)
    override fun equals(other: Any?) = other is TextRange && other.startOffset == startOffset && other.endOffset == endOffset
    override fun hashCode() = 31 * startOffset + endOffset
    override fun toString() = "($startOffset,$endOffset)"

    companion object {
        @JvmStatic fun create(start: Int, end: Int) = TextRange(start, end)
    }
}
