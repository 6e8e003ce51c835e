// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.DocumentImpl
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic
import java.nio.file.Files
import java.nio.file.Path
import java.util.IdentityHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** One Document per file object (so it follows renames and moves). */
class FileDocumentManager private constructor() {
    private class Entry(val document: Document, var savedStamp: Long)
    private val entries = IdentityHashMap<VirtualFile, Entry>()

    /** Loaded as UTF-8 with "\n" line breaks; null for folders. */
    fun getDocument(file: VirtualFile): Document? = synchronized(this) {
        /**
         * Decoding is always UTF-8, only CRLF is converted, and binary files are not rejected,
         * while the platform detects the charset and file type.
         */
        entries[file]?.document ?: if (file.isDirectory || !file.isValid) null
        else DocumentImpl(String(file.contentsToByteArray(), Charsets.UTF_8).replace("\r\n", "\n")).also { entries[file] = Entry(it, it.modificationStamp) }
    }

    fun getFile(document: Document): VirtualFile? = synchronized(this) { entries.entries.firstOrNull { it.value.document === document }?.key }
    fun saveAllDocuments() = synchronized(this) { entries.values.map { it.document } }.forEach { saveDocument(it) }

    fun saveDocument(document: Document) {
        synchronized(this) {
            val (file, entry) = entries.entries.firstOrNull { it.value.document === document } ?: return
            if (entry.savedStamp == document.modificationStamp || !file.isValid) return
            // Writes straight to disk with LF line breaks, bypassing the VirtualFile, while the
            // platform restores the file's own line separator and charset.
            Files.writeString(file.toNioPath(), document.text)
            entry.savedStamp = document.modificationStamp
        }
    }

    companion object {
        private val instance = FileDocumentManager()
        @JvmStatic fun getInstance(): FileDocumentManager = instance
    }
}

/** The open editors of one project. */
class FileEditorManager internal constructor(private val project: Project) {
    private val editors = CopyOnWriteArrayList<Editor>()
    val openFiles: Array<VirtualFile> get() = editors.map { it.virtualFile!! }.toTypedArray()

    fun getEditor(file: VirtualFile): Editor? = editors.firstOrNull { it.virtualFile == file }

    fun openTextEditor(descriptor: OpenFileDescriptor, focusEditor: Boolean): Editor? =
        openFile(descriptor.file, focusEditor).firstOrNull()?.also { if (descriptor.offset >= 0) it.caretModel.moveToOffset(descriptor.offset) }

    fun openFile(file: VirtualFile, focusEditor: Boolean): List<Editor> {
        val editor = getEditor(file) ?: EditorImpl(project, file, FileDocumentManager.getInstance().getDocument(file) ?: return emptyList()).also {
            editors += it
            println("[editor] opened ${displayPath(file)}")
            project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileOpened(this, file)
        }
        return listOf(editor)
    }

    fun closeFile(file: VirtualFile) {
        val editor = getEditor(file) ?: return
        editors -= editor
        println("[editor] closed ${displayPath(file)}")
        project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileClosed(this, file)
    }

    private fun displayPath(file: VirtualFile): String {
        val base = project.basePath?.let { Path.of(it).toAbsolutePath().normalize() }
        return if (base != null && file.toNioPath().startsWith(base)) base.relativize(file.toNioPath()).toString() else file.path
    }

    companion object {
        @JvmStatic fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
    }
}

interface FileEditorManagerListener {
    fun fileOpened(source: FileEditorManager, file: VirtualFile) {}
    fun fileClosed(source: FileEditorManager, file: VirtualFile) {}

    companion object {
        @JvmField val FILE_EDITOR_MANAGER: Topic<FileEditorManagerListener> = Topic.create("file editor manager", FileEditorManagerListener::class.java)
    }
}

class OpenFileDescriptor(val project: Project, val file: VirtualFile, val offset: Int = -1) {
    fun navigate(requestFocus: Boolean) { FileEditorManager.getInstance(project).openTextEditor(this, requestFocus) }
}
