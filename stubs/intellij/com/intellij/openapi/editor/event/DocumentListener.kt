// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.openapi.editor.event

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.editor.Document
import java.util.concurrent.CopyOnWriteArrayList

interface DocumentListener {
    fun beforeDocumentChange(event: DocumentEvent) {}
    fun documentChanged(event: DocumentEvent) {}
}

class DocumentEvent(val document: Document, val offset: Int, val oldFragment: CharSequence, val newFragment: CharSequence) {
    val oldLength: Int get() = oldFragment.length
    val newLength: Int get() = newFragment.length
}

/** Listeners of every document. */
class EditorEventMulticaster internal constructor() {
    internal val listeners = CopyOnWriteArrayList<DocumentListener>()

    fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable) {
        listeners += listener
        Disposer.register(parentDisposable) { removeDocumentListener(listener) }
    }

    fun removeDocumentListener(listener: DocumentListener) { listeners -= listener }
}
