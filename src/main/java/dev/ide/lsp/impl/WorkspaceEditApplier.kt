package dev.ide.lsp.impl

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import dev.j_a.ide.lsp.positionEncoding.rangeToTextRange
import java.net.URI
import java.nio.file.Path
import org.eclipse.lsp4j.CreateFile
import org.eclipse.lsp4j.DeleteFile
import org.eclipse.lsp4j.RenameFile
import org.eclipse.lsp4j.ResourceOperation
import org.eclipse.lsp4j.TextEdit
import org.eclipse.lsp4j.WorkspaceEdit

/**
 * Applies a workspace edit to the documents and files of the IDE, in a write action. It stops at the
 * first change that fails; the changes before it stay applied.
 */
internal object WorkspaceEditApplier {
    /** Applies the `documentChanges` of the [edit] where it has them, else its `changes`. */
    fun applyEdit(encoding: PositionEncoding, edit: WorkspaceEdit) {
        val documentChanges = edit.documentChanges
        if (documentChanges != null) {
            for (change in documentChanges) {
                if (change.isLeft) {
                    applyTextEdits(encoding, change.left.textDocument.uri, change.left.edits)
                } else {
                    applyResourceOperation(change.right)
                }
            }
        } else {
            edit.changes?.forEach { (uri, edits) -> applyTextEdits(encoding, uri, edits) }
        }
    }

    /** A line break other than the document's `\n`; compiled once, not for each edit. */
    private val lineBreak = Regex("\r\n?")

    private fun findFile(uri: String): VirtualFile? = VirtualFileManager.getInstance().findFileByUrl(uri)

    private fun applyTextEdits(encoding: PositionEncoding, uri: String, edits: List<TextEdit>) {
        val file = findFile(uri) ?: throw IllegalArgumentException("No file for $uri")
        val document = FileDocumentManager.getInstance().getDocument(file) ?: throw IllegalArgumentException("No document for $uri")
        // All ranges refer to the text before the edits: apply them from the end, in order at one offset.
        // Line endings are normalized to the document's `\n`, as the client's capabilities say.
        edits.mapIndexed { index, edit -> Triple(rangeToTextRange(encoding, document, edit.range), index, edit.newText.replace(lineBreak, "\n")) }
            .sortedWith(compareByDescending<Triple<TextRange, Int, String>> { it.first.startOffset }.thenByDescending { it.second })
            .forEach { (range, _, text) -> document.replaceString(range.startOffset, range.endOffset, text) }
    }

    private fun applyResourceOperation(operation: ResourceOperation) {
        when (operation) {
            is CreateFile -> {
                val existing = findFile(operation.uri)
                if (existing != null) {
                    if (operation.options?.overwrite == true) {
                        FileDocumentManager.getInstance().getDocument(existing)?.setText("")
                    } else if (operation.options?.ignoreIfExists != true) {
                        throw IllegalStateException("${operation.uri} exists")
                    }
                    return
                }
                val path = Path.of(URI(operation.uri))
                directory(path.parent).createChildData(this, path.fileName.toString())
            }
            is RenameFile -> {
                val file = findFile(operation.oldUri) ?: throw IllegalStateException("${operation.oldUri} does not exist")
                val target = findFile(operation.newUri)
                if (target != null) {
                    when {
                        operation.options?.overwrite == true -> target.delete(this)
                        operation.options?.ignoreIfExists == true -> return
                        else -> throw IllegalStateException("${operation.newUri} exists")
                    }
                }
                val path = Path.of(URI(operation.newUri))
                val parent = directory(path.parent)
                if (parent != file.parent) {
                    file.move(this, parent)
                }
                if (file.name != path.fileName.toString()) {
                    file.rename(this, path.fileName.toString())
                }
            }
            is DeleteFile -> {
                val file = findFile(operation.uri)
                if (file == null) {
                    if (operation.options?.ignoreIfNotExists != true) throw IllegalStateException("${operation.uri} does not exist")
                    return
                }
                file.delete(this)
            }
        }
    }

    /** The folder at [path], created with its missing parents. */
    private fun directory(path: Path): VirtualFile =
        VirtualFileManager.getInstance().findFileByNioPath(path)
            ?: directory(path.parent).createChildDirectory(this, path.fileName.toString())
}
