package example

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

/** The folder at [path] of the project, created through the platform's file system where missing. */
private fun folder(host: Host, path: String?): VirtualFile =
    LocalFileSystem.getInstance().findFileByPath(File(host.dir, path.orEmpty()).path)
        ?: File(path!!).let { folder(host, it.parent).createChildDirectory(null, it.name) }

/** Runs the file operation on the EDT, then gives the servers a moment to answer. */
private fun fileOperation(operation: () -> Unit) {
    ApplicationManager.getApplication().invokeAndWait(operation)
    Thread.sleep(2000)
}

/** `create FILE` */
fun createCommand(host: Host, args: List<String>) = fileOperation {
    val path = File(args[0])
    folder(host, path.parent).createChildData(null, path.name)
    println("[file] created ${args[0]}")
}

/** `delete FILE` */
fun deleteCommand(host: Host, args: List<String>) = fileOperation {
    host.file(args[0]).delete(null)
    println("[file] deleted ${args[0]}")
}

/** `move FILE NEWPATH` */
fun moveCommand(host: Host, args: List<String>) = fileOperation {
    val file = host.file(args[0])
    val newPath = File(args[1])
    val parent = folder(host, newPath.parent)
    if (parent != file.parent) file.move(null, parent)
    if (file.name != newPath.name) file.rename(null, newPath.name)
    println("[file] moved ${args[0]} to ${args[1]}")
}
