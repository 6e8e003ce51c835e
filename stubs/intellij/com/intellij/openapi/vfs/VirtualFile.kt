// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.openapi.vfs

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.*
import com.intellij.util.messages.Topic
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.invariantSeparatorsPathString

/** A file on disk: one object per path, keeping its identity across rename and move. */
class VirtualFile private constructor(private var nioPath: Path) {
    val url: String get() = nioPath.toUri().toString().let { if (isDirectory && nioPath.parent != null) it.removeSuffix("/") else it }
    val path: String get() = nioPath.invariantSeparatorsPathString
    val name: String get() = nioPath.fileName?.toString() ?: path
    val extension: String? get() = if ('.' in name) name.substringAfterLast('.') else null
    val parent: VirtualFile? get() = nioPath.parent?.let { get(it) }
    val children: Array<VirtualFile> get() = if (isDirectory) Files.list(nioPath).use { it.sorted().map(::get).toList() }.toTypedArray() else emptyArray()
    val isDirectory: Boolean get() = Files.isDirectory(nioPath)
    /**
     * Reads the disk on every call. The platform's flag stays true until the file is deleted
     * through its file system or a refresh finds it gone.
     */
    val isValid: Boolean get() = Files.exists(nioPath)
    val isWritable: Boolean get() = Files.isWritable(nioPath)

    fun toNioPath(): Path = nioPath
    fun findChild(name: String): VirtualFile? = find(nioPath.resolve(name))
    fun contentsToByteArray(): ByteArray = Files.readAllBytes(nioPath)

    fun createChildData(requestor: Any?, name: String) = change(VFileCreateEvent(requestor, this, name, false)) { get(Files.createFile(nioPath.resolve(name))) }
    fun createChildDirectory(requestor: Any?, name: String) = change(VFileCreateEvent(requestor, this, name, true)) { get(Files.createDirectory(nioPath.resolve(name))) }
    fun rename(requestor: Any?, newName: String) = change(VFilePropertyChangeEvent(requestor, this, PROP_NAME, name, newName)) { relocate(Files.move(nioPath, nioPath.resolveSibling(newName))) }
    fun move(requestor: Any?, newParent: VirtualFile) = change(VFileMoveEvent(requestor, this, parent!!, newParent)) { relocate(Files.move(nioPath, newParent.nioPath.resolve(name))) }
    fun delete(requestor: Any?) = change(VFileDeleteEvent(requestor, this)) {
        Files.walk(nioPath).use { walk -> walk.sorted(Comparator.reverseOrder()).forEach(Files::delete) }
        synchronized(files) { files.keys.removeIf { it.startsWith(nioPath) } }
    }

    /** Moves this object and its known descendants to [newPath]. */
    private fun relocate(newPath: Path) = synchronized(files) {
        val oldPath = nioPath
        files.filterKeys { it.startsWith(oldPath) }.forEach { (path, file) ->
            files.remove(path)
            file.nioPath = newPath.resolve(oldPath.relativize(path))
            files[file.nioPath] = file
        }
    }

    /** Publishes `before` on the application bus, changes the disk, publishes `after`. */
    private fun <T> change(event: VFileEvent, diskChange: () -> T): T {
        // No write action is asserted here. The platform requires create, rename, move and delete
        // to run inside one.
        val publisher = ApplicationManager.getApplication().messageBus.syncPublisher(VirtualFileManager.VFS_CHANGES)
        publisher.before(listOf(event))
        return diskChange().also { publisher.after(listOf(event)) }
    }

    override fun equals(other: Any?) = other is VirtualFile && other.nioPath == nioPath
    override fun hashCode() = nioPath.hashCode()
    override fun toString() = "file://$path"

    companion object {
        const val PROP_NAME = "name"
        private val files = HashMap<Path, VirtualFile>()

        internal fun get(path: Path): VirtualFile = path.toAbsolutePath().normalize().let { synchronized(files) { files.getOrPut(it) { VirtualFile(it) } } }
        internal fun find(path: Path): VirtualFile? = if (Files.exists(path)) get(path) else null
    }
}

abstract class VirtualFileManager {
    /**
     * Any URL that Path.of cannot turn into a local path gives null, so archive URLs that the
     * platform resolves are not found here.
     */
    fun findFileByUrl(url: String): VirtualFile? = runCatching { Path.of(URI(url)) }.getOrNull()?.let { VirtualFile.find(it) }
    fun findFileByNioPath(path: Path): VirtualFile? = VirtualFile.find(path)

    companion object {
        private val instance = object : VirtualFileManager() {}
        @JvmField val VFS_CHANGES: Topic<BulkFileListener> = Topic.create("VFS changes", BulkFileListener::class.java)
        @JvmStatic fun getInstance(): VirtualFileManager = instance
    }
}

class LocalFileSystem private constructor() {
    fun findFileByPath(path: String): VirtualFile? = VirtualFile.find(Path.of(path))

    companion object {
        private val instance = LocalFileSystem()
        @JvmStatic fun getInstance(): LocalFileSystem = instance
    }
}
