package dev.j_a.ide.lsp.api.uri

import com.intellij.openapi.vfs.VirtualFile
import java.net.URI
import java.nio.file.Path
import org.eclipse.lsp4j.TextDocumentIdentifier

/**
 * The URI of a document, in one normal form so that URIs of the same file are equal.
 */
data class DocumentUri private constructor(private val uri: String) {
    fun asIdentifier(): TextDocumentIdentifier = TextDocumentIdentifier(uri)

    override fun toString(): String = uri

    companion object {
        @JvmStatic
        fun of(file: VirtualFile): DocumentUri = of(file.toNioPath())

        @JvmStatic
        fun of(path: Path): DocumentUri = DocumentUri(URI("file", "", path.toAbsolutePath().normalize().toString(), null).toString())

        /** A `file:` URI is normalized; any other URI is kept as it is. */
        @JvmStatic
        fun of(uri: String): DocumentUri = if (uri.startsWith("file:")) of(Path.of(URI(uri))) else DocumentUri(uri)
    }
}
