package dev.j_a.ide.lsp.api

import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.lsp4j.IntWorkDoneSequence
import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * The IDE's side of a language server connection: the documents it manages and the work-done
 * tokens it hands out.
 */
interface IdeLanguageClient {
    /** The sequence of the client's own work-done tokens. */
    val workDoneSequence: IntWorkDoneSequence

    /** Whether the document with the [uri] was opened on the server by this client. */
    fun isManaged(uri: DocumentUri): Boolean

    /** Marks the [file] as opened on the server; `false` if it already was. */
    fun manage(file: VirtualFile): Boolean

    /** Marks the document with the [uri] as closed on the server; `false` if it was not managed. */
    fun unmanage(uri: DocumentUri): Boolean

    /** Announces a work-done token that the client sent with a request. */
    fun onProgressToken(token: Either<String, Int>)
}
