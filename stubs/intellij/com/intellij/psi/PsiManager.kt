// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.psi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import java.util.IdentityHashMap

interface PsiElement {
    val project: Project
    val containingFile: PsiFile
    val textRange: TextRange
}

interface PsiFile : PsiElement {
    val virtualFile: VirtualFile
    val name: String
}

private class PsiFileImpl(override val project: Project, override val virtualFile: VirtualFile) : PsiFile {
    override val containingFile: PsiFile get() = this
    override val textRange: TextRange get() = TextRange(0, FileDocumentManager.getInstance().getDocument(virtualFile)?.textLength ?: 0)
    override val name: String get() = virtualFile.name
}

class PsiManager internal constructor(private val project: Project) {
    private val files = IdentityHashMap<VirtualFile, PsiFile>()

    fun findFile(file: VirtualFile): PsiFile? = if (file.isDirectory) null else synchronized(files) { files.getOrPut(file) { PsiFileImpl(project, file) } }

    companion object {
        @JvmStatic fun getInstance(project: Project): PsiManager = project.getService(PsiManager::class.java)
    }
}

/** Here a file's PSI is always in sync with its document, so committing has nothing to do. */
class PsiDocumentManager internal constructor(private val project: Project) {
    fun commitAllDocuments() {}
    fun commitAllDocumentsUnderProgress(): Boolean = true
    fun getDocument(file: PsiFile): Document? = FileDocumentManager.getInstance().getDocument(file.virtualFile)

    companion object {
        @JvmStatic fun getInstance(project: Project): PsiDocumentManager = project.getService(PsiDocumentManager::class.java)
    }
}
