// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.event.EditorEventMulticaster
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

interface Document {
    val text: String
    val charsSequence: CharSequence
    val textLength: Int
    val lineCount: Int
    fun getLineNumber(offset: Int): Int
    fun getLineStartOffset(line: Int): Int
    fun getLineEndOffset(line: Int): Int
    fun getText(range: TextRange): String
    fun insertString(offset: Int, s: CharSequence)
    fun deleteString(start: Int, end: Int)
    fun replaceString(start: Int, end: Int, s: CharSequence)
    fun setText(text: CharSequence)
    val isWritable: Boolean
    fun setReadOnly(readOnly: Boolean)
    val modificationStamp: Long
    fun addDocumentListener(listener: DocumentListener)
    fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable)
    fun removeDocumentListener(listener: DocumentListener)
}

class ReadOnlyModificationException(val document: Document, message: String?) : RuntimeException(message)

/** Text with "\n" line breaks. */
internal class DocumentImpl(text: CharSequence) : Document {
    @Volatile override var text = text.toString()
        private set
    override val charsSequence: CharSequence get() = text
    override val textLength: Int get() = text.length
    override val lineCount: Int get() = lineStarts().size
    override var isWritable = true
        private set
    override var modificationStamp = 0L
        private set
    private val listeners = CopyOnWriteArrayList<DocumentListener>()

    private fun lineStarts() = text.let { text -> listOf(0) + text.indices.filter { text[it] == '\n' }.map { it + 1 } }
    /**
     * Offsets past the end give the last line and negative offsets give -1 in this stub, where the
     * platform's document throws for out-of-range offsets.
     */
    override fun getLineNumber(offset: Int) = lineStarts().indexOfLast { it <= offset }
    override fun getLineStartOffset(line: Int) = lineStarts()[line]
    override fun getLineEndOffset(line: Int) = lineStarts().getOrNull(line + 1)?.minus(1) ?: textLength
    override fun getText(range: TextRange) = range.substring(text)
    override fun insertString(offset: Int, s: CharSequence) = replaceString(offset, offset, s)
    override fun deleteString(start: Int, end: Int) = replaceString(start, end, "")
    override fun setText(text: CharSequence) = replaceString(0, textLength, text)
    override fun setReadOnly(readOnly: Boolean) { isWritable = !readOnly }

    /**
     * This stub makes no write-action check and no line-separator check, while the platform's
     * document requires a write action and rejects text containing a carriage return.
     */
    override fun replaceString(start: Int, end: Int, s: CharSequence) {
        if (!isWritable) throw ReadOnlyModificationException(this, "Attempt to modify a read-only document")
        val event = DocumentEvent(this, start, text.substring(start, end), s.toString())
        val allListeners = listeners + EditorFactory.getInstance().eventMulticaster.listeners
        allListeners.forEach { it.beforeDocumentChange(event) }
        text = text.replaceRange(start, end, s)
        modificationStamp++
        allListeners.forEach { it.documentChanged(event) }
    }

    override fun addDocumentListener(listener: DocumentListener) { listeners += listener }
    override fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable) {
        listeners += listener
        Disposer.register(parentDisposable) { removeDocumentListener(listener) }
    }
    override fun removeDocumentListener(listener: DocumentListener) { listeners -= listener }
}

interface Editor {
    val document: Document
    val caretModel: CaretModel
    val project: Project?
    val virtualFile: VirtualFile?
}

interface CaretModel {
    val offset: Int
    fun moveToOffset(offset: Int)
}

internal class EditorImpl(override val project: Project?, override val virtualFile: VirtualFile?, override val document: Document) : Editor {
    override val caretModel = object : CaretModel {
        override var offset = 0
        override fun moveToOffset(offset: Int) { this.offset = offset.coerceIn(0, document.textLength) }
    }
}

class EditorFactory private constructor() {
    val eventMulticaster = EditorEventMulticaster()

    companion object {
        private val instance = EditorFactory()
        @JvmStatic fun getInstance(): EditorFactory = instance
    }
}
