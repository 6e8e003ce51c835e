package dev.ide.lsp.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.lsp.features.workspaceFileOperations.WorkspaceFileOperationsListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.services.LanguageServer

/**
 * The language servers of a [project]: one per registered descriptor, started when the project opens.
 * Keeps the documents open in editors in sync with the servers that serve them.
 */
internal class LanguageServerManagerImpl(val project: Project) : LanguageServerManager, Disposable {
    @Suppress("UNCHECKED_CAST")
    val servers: List<ServerHolder<LanguageServer>> = LanguageServerDescriptor.EP_NAME.extensionList
        .map { ServerHolder(this, it as LanguageServerDescriptor<LanguageServer>) }

    /** Where the manager's own work runs, cancelled when the project closes. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    init {
        ApplicationManager.getApplication().messageBus.connect(this)
            .subscribe(VirtualFileManager.VFS_CHANGES, WorkspaceFileOperationsListener(project, scope))
        // An open file renamed or moved, itself or with a folder, is closed under its old URI and opened under its new one.
        ApplicationManager.getApplication().messageBus.connect(this).subscribe(VirtualFileManager.VFS_CHANGES, object : BulkFileListener {
            override fun before(events: List<VFileEvent>) = openFilesMovedBy(events).forEach { file -> servers.forEach { it.didClose(file) } }

            override fun after(events: List<VFileEvent>) = openFilesMovedBy(events).forEach { file -> servers.forEach { it.didOpen(file) } }
        })
        project.messageBus.connect(this).subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, object : FileEditorManagerListener {
            override fun fileOpened(source: FileEditorManager, file: VirtualFile) = servers.forEach { it.didOpen(file) }

            override fun fileClosed(source: FileEditorManager, file: VirtualFile) = servers.forEach { it.didClose(file) }
        })
        EditorFactory.getInstance().eventMulticaster.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                val file = FileDocumentManager.getInstance().getFile(event.document) ?: return
                servers.forEach { it.didChange(file, event.document) }
            }
        }, this)
    }

    suspend fun start() = startServerList(this, servers)

    override suspend fun restart() {
        servers.forEach { it.stop() }
        restartServerList(this, servers)
    }

    override fun findServerConfigurations(predicate: (LanguageServerConfiguration<*>) -> Boolean): List<LanguageServerConfiguration<*>> =
        servers.filter { it.session != null && predicate(it) }

    /** The files open in editors that the [events] rename or move, themselves or with a folder. */
    private fun openFilesMovedBy(events: List<VFileEvent>): List<VirtualFile> {
        val moved = events.filter { it is VFileMoveEvent || it is VFilePropertyChangeEvent && it.propertyName == VirtualFile.PROP_NAME }.mapNotNull { it.file }
        return FileEditorManager.getInstance(project).openFiles.filter { file -> generateSequence(file) { it.parent }.any { it in moved } }
    }

    /** Opens on the [server] the files that are open in editors. */
    fun openEditorsOn(server: ServerEntry) = FileEditorManager.getInstance(project).openFiles.forEach { server.didOpen(it) }

    override fun dispose() {
        scope.cancel()
        runBlocking { servers.forEach { it.stop() } }
    }

    /** Starts the project's servers when the project opens. */
    class StartupActivity : ProjectActivity {
        override suspend fun execute(project: Project) = (LanguageServerManager.getInstance(project) as LanguageServerManagerImpl).start()
    }
}
