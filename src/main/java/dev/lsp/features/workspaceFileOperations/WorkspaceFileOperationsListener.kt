/*
 * Passes file-system changes on to language servers as LSP workspace file operations. before
 * records, for each path about to be deleted, whether it is a folder. after turns the batch into
 * created, deleted and renamed changes and launches one coroutine per batch. That coroutine first
 * waits for the previous batch's coroutine, then sends each server configuration willCreateFiles,
 * didCreateFiles, didDeleteFiles and didRenameFiles, each limited by matching to the changes that
 * the server's declared filters accept.
 */
package dev.lsp.features.workspaceFileOperations

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeature
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import java.nio.file.FileSystems
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.eclipse.lsp4j.FileCreate
import org.eclipse.lsp4j.FileDelete
import org.eclipse.lsp4j.FileOperationOptions
import org.eclipse.lsp4j.FileOperationPatternKind
import org.eclipse.lsp4j.FileRename
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException

/**
 * Tells the running servers of the [project] of the files and folders created, deleted, renamed or moved,
 * each server only of the operations it declared whose filters match.
 */
internal class WorkspaceFileOperationsListener(private val project: Project, private val scope: CoroutineScope) : BulkFileListener {
    /**
     * For a rename or move, path is the new location and oldPath the old one; oldPath is null for
     * creates and deletes.
     */
    private class Change(val path: Path, val isFolder: Boolean, val oldPath: Path? = null)

    /** Whether each file about to be deleted is a folder: after the deletion nothing tells. */
    private val deletedFolders = ConcurrentHashMap<String, Boolean>()

    /** The previous batch's notifications, which the next batch's wait for: servers are told in the file system's order. */
    private var previous: Job? = null

    override fun before(events: List<VFileEvent>) {
        events.filterIsInstance<VFileDeleteEvent>().forEach { deletedFolders[it.path] = it.file.isDirectory }
    }

    override fun after(events: List<VFileEvent>) {
        val created = events.filterIsInstance<VFileCreateEvent>().map { Change(Path.of(it.path), it.isDirectory) }
        // A path that is missing from the map counts as a file, not a folder.
        val deleted = events.filterIsInstance<VFileDeleteEvent>().map { Change(Path.of(it.path), deletedFolders.remove(it.path) == true) }
        val renamed = events.mapNotNull {
            when {
                it is VFileMoveEvent -> Change(Path.of(it.newPath), it.file.isDirectory, Path.of(it.oldPath))
                it is VFilePropertyChangeEvent && it.propertyName == "name" -> Change(Path.of(it.newPath), it.file.isDirectory, Path.of(it.oldPath))
                else -> null
            }
        }
        // A batch without any of these events, such as content changes only, launches nothing and
        // leaves previous as it is.
        if (created.isEmpty() && deleted.isEmpty() && renamed.isEmpty()) return
        // Taking the old job before replacing it builds a chain: batch 2 joins batch 1 and batch 3
        // joins batch 2, so notifications go out in batch order.
        val earlier = previous
        previous = scope.launch {
            earlier?.join()
            for (configuration in LanguageServerManager.getInstance(project).findServerConfigurations { true }) {
                val willCreate = matching(configuration, ServerFeatures.Workspace.willCreateFiles, created).map { FileCreate(uri(it.path)) }
                // A server that fails to answer with an edit is still told of the created files.
                if (willCreate.isNotEmpty()) try {
                    configuration.notifyAsync { CreateFilesEditHandler(it, configuration, willCreate) }
                } catch (e: ResponseErrorException) {
                    configuration.descriptor.serverSupport.logger.warn("workspace/willCreateFiles failed", e)
                }
                val didCreate = matching(configuration, ServerFeatures.Workspace.didCreateFiles, created).map { FileCreate(uri(it.path)) }
                if (didCreate.isNotEmpty()) configuration.notifyAsync { CreateFilesHandler(it, configuration, didCreate) }
                val didDelete = matching(configuration, ServerFeatures.Workspace.didDeleteFiles, deleted).map { FileDelete(uri(it.path)) }
                if (didDelete.isNotEmpty()) configuration.notifyAsync { DeleteFilesHandler(it, configuration, didDelete) }
                // Every renamed change has an oldPath, so the !! holds here.
                val didRename = matching(configuration, ServerFeatures.Workspace.didRenameFiles, renamed).map { FileRename(uri(it.oldPath!!), uri(it.path)) }
                if (didRename.isNotEmpty()) configuration.notifyAsync { RenameFilesHandler(it, configuration, didRename) }
            }
        }
    }

    private fun uri(path: Path) = DocumentUri.of(path).toString()

    /** The changes that a filter of the [feature]'s declarations matches, the old or the new path of a rename. */
    private fun matching(configuration: LanguageServerConfiguration<*>, feature: ServerFeature, changes: List<Change>): List<Change> {
        if (changes.isEmpty()) return changes
        // Static options come as FileOperationOptions and registered ones as raw JSON; both are
        // parsed into one filter list. A declaration without filters adds none, so it matches no
        // change.
        val filters = configuration.serverCapabilities.options(feature).flatMap {
            (it as? FileOperationOptions ?: gson.fromJson(it as JsonElement, FileOperationOptions::class.java)).filters.orEmpty()
        }
        return changes.filter { change ->
            filters.any { filter ->
                val matcher = FileSystems.getDefault().getPathMatcher("glob:" + filter.pattern.glob)
                // A filter without a kind matches files and folders; with one, a Folder filter
                // matches only folders and a File filter only files.
                val kind = filter.pattern.matches
                (filter.scheme == null || filter.scheme == "file") &&
                    (kind == null || (kind == FileOperationPatternKind.Folder) == change.isFolder) &&
                    (matcher.matches(change.path) || change.oldPath?.let(matcher::matches) == true)
            }
        }
    }

    private companion object {
        val gson = Gson()
    }
}
