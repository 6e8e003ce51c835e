// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

/**
 * The platform's file events also report whether they come from a refresh or a save; this stub
 * keeps only the requestor.
 */
abstract class VFileEvent(val requestor: Any?) {
    abstract val path: String
    abstract val file: VirtualFile?
}

class VFileCreateEvent(requestor: Any?, val parent: VirtualFile, val childName: String, val isDirectory: Boolean) : VFileEvent(requestor) {
    override val path = parent.path + "/" + childName
    override val file: VirtualFile? get() = parent.findChild(childName) // once created
}

class VFileDeleteEvent(requestor: Any?, override val file: VirtualFile) : VFileEvent(requestor) {
    override val path = file.path
}

class VFilePropertyChangeEvent(requestor: Any?, override val file: VirtualFile, val propertyName: String, val oldValue: Any?, val newValue: Any?) : VFileEvent(requestor) {
    val oldPath = if (propertyName == VirtualFile.PROP_NAME) file.parent?.path + "/" + oldValue else file.path
    val newPath = if (propertyName == VirtualFile.PROP_NAME) file.parent?.path + "/" + newValue else file.path
    override val path = oldPath
}

class VFileMoveEvent(requestor: Any?, override val file: VirtualFile, val oldParent: VirtualFile, val newParent: VirtualFile) : VFileEvent(requestor) {
    val oldPath = oldParent.path + "/" + file.name
    val newPath = newParent.path + "/" + file.name
    override val path = oldPath
}
