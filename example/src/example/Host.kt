/*
 * Drives a headless IDE session for the example commands. open registers the descriptor and loads
 * the project from dir. It then subscribes listeners that record changed documents and that print
 * diagnostics and refresh requests. Commands resolve paths under dir, open editors on the EDT and
 * block on per-URI latches until diagnostics arrive. close prints and saves the changed documents,
 * closes the project and disposes what open attached. Because of this, open must run before any
 * member that touches project.
 */
package example

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.client.LanguageServerPushDiagnosticsListener
import dev.j_a.ide.lsp.api.client.LanguageServerRefreshListener
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.uri.DocumentUri
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.eclipse.lsp4j.PublishDiagnosticsParams

/**
 * The host's part of the example: it plays the IDE that opens [dir] as a project with one language
 * server descriptor whose server runs [serverCommand], and prints what the IDE would show.
 */
class Host(val dir: File, serverCommand: List<String>) : AutoCloseable {
    val descriptor = ExampleDescriptor(serverCommand)
    lateinit var project: Project
        private set
    /**
     * Filled from the document listener. It is a set, so a document edited many times is printed
     * once in close.
     */
    private val changedDocuments = ConcurrentHashMap.newKeySet<Document>()
    /**
     * Holds one latch per document URI, created by whichever comes first: a wait in
     * awaitDiagnostics or a publication from a server. A latch of count 1 stays open once counted
     * down, so later waits for that URI return immediately.
     */
    private val diagnosticsArrived = ConcurrentHashMap<DocumentUri, CountDownLatch>()
    /**
     * Parent of the descriptor registration and the document listener. Disposing it in close
     * removes both.
     */
    private val disposable = object : Disposable {
        override fun dispose() {}
    }

    /** Registers the descriptor and opens the project, which starts its language servers. */
    fun open(): Host {
        // The manager builds its servers from the descriptors registered when it is created for
        // the project, so registration has to come before loading it.
        LanguageServerDescriptor.EP_NAME.registerExtension(descriptor, disposable)
        project = ProjectManager.getInstance().loadAndOpenProject(dir.absolutePath)
        EditorFactory.getInstance().eventMulticaster.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                changedDocuments.add(event.document)
            }
        }, disposable)
        project.messageBus.connect().subscribe(LanguageServerPushDiagnosticsListener.TOPIC, object : LanguageServerPushDiagnosticsListener {
            override fun receivedPushDiagnostics(configuration: LanguageServerConfiguration<*>, diagnostics: PublishDiagnosticsParams) {
                // The URI is turned into a local path so it can be printed relative to dir. When
                // no file is found at that path, the raw URI is printed instead.
                val file = LocalFileSystem.getInstance().findFileByPath(File(java.net.URI(diagnostics.uri)).path)
                println("[diagnostics] ${file?.let(::relativePath) ?: diagnostics.uri}: ${diagnostics.diagnostics.size}")
                for (diagnostic in diagnostics.diagnostics) {
                    val start = diagnostic.range.start
                    println("  ${start.line + 1}:${start.character + 1} ${diagnostic.severity}: ${diagnostic.message}")
                }
                // The latch is keyed by DocumentUri.of on the URI string, while awaitDiagnostics
                // builds its key from the VirtualFile. The two keys must compare equal for a wait
                // to end early.
                diagnosticsLatch(DocumentUri.of(diagnostics.uri)).countDown()
            }
        })
        project.messageBus.connect().subscribe(LanguageServerRefreshListener.TOPIC, object : LanguageServerRefreshListener {
            // uri is null when the refresh covers every document, and that case is printed as all.
            override fun refreshRequested(configuration: LanguageServerConfiguration<*>, reason: LanguageServerRefreshListener.EditorRefreshReason, uri: DocumentUri?) =
                println("[refresh] $reason ${uri ?: "all"}")
        })
        return this
    }

    private fun diagnosticsLatch(uri: DocumentUri) = diagnosticsArrived.computeIfAbsent(uri) { CountDownLatch(1) }

    /**
     * A path that the local file system cannot find throws IllegalArgumentException naming the
     * relative path.
     */
    fun file(path: String): VirtualFile =
        LocalFileSystem.getInstance().findFileByPath(File(dir, path).absolutePath) ?: throw IllegalArgumentException("No file $path")

    /**
     * Gives the path relative to dir: dir /p and file /p/src/a.ts give src/a.ts. A file outside
     * dir gets .. segments.
     */
    fun relativePath(file: VirtualFile): String = dir.toPath().relativize(file.toNioPath()).toString()

    /** Opens the file at [path] in an editor with the caret at [offset]. */
    fun openEditor(path: String, offset: Int = 0): Editor {
        val file = file(path)
        var editor: Editor? = null
        // Editors are opened on the EDT, and invokeAndWait blocks until that is done, so editor is
        // assigned before the !! below reads it. If openTextEditor returns null, the !! throws.
        ApplicationManager.getApplication().invokeAndWait {
            editor = FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, file, offset), true)
        }
        return editor!!
    }

    /** Waits until a server published diagnostics for the file at [path]. */
    fun awaitDiagnostics(path: String, seconds: Long = 60): Boolean = diagnosticsLatch(DocumentUri.of(file(path))).await(seconds, TimeUnit.SECONDS)

    /** Prints each document that changed, saves it, and closes the project, which stops its servers. */
    override fun close() {
        // Printed before saving, so the output shows the in-memory text each command left behind.
        for (document in changedDocuments) {
            val file = FileDocumentManager.getInstance().getFile(document) ?: continue
            println("[document] ${relativePath(file)}")
            document.text.lines().forEach { println("  | $it") }
        }
        // Saving runs on the EDT and before the project closes, so edits made through editors
        // reach disk.
        ApplicationManager.getApplication().invokeAndWait { FileDocumentManager.getInstance().saveAllDocuments() }
        ProjectManager.getInstance().closeProject(project)
        // Runs after closeProject, so the descriptor stays registered while the project and its
        // servers shut down.
        Disposer.dispose(disposable)
    }
}
