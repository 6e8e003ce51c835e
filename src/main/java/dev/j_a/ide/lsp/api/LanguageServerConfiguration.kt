package dev.j_a.ide.lsp.api

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.serverCapabilities.ServerCapabilitiesStore
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeature
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import org.eclipse.lsp4j.ServerInfo

/**
 * A running language server as the IDE sees it.
 */
interface LanguageServerConfiguration<T : Any> {
    val id: String
    val project: Project
    val descriptor: LanguageServerDescriptor<T>

    /** The position encoding the server chose in `initialize`. */
    val positionEncoding: PositionEncoding
    val serverInfo: ServerInfo?

    /** What the server declared, statically and by dynamic registration. */
    val serverCapabilities: ServerCapabilitiesStore

    /**
     * Whether the server serves the [file] and supports the [serverFeature], and the client sent the
     * [clientFeature], if any.
     */
    fun isSupported(file: VirtualFile, serverFeature: ServerFeature, clientFeature: ClientFeature?): Boolean

    /** Sends the [request] and returns its result. */
    suspend fun <R> sendRequestAsync(request: LanguageServerRequest<R>): R?

    /** Calls the [function] with the server and returns its result. */
    suspend fun <R> callAsync(function: suspend (SuspendingIdeLanguageServer) -> R?): R?

    /** Calls the [function] with the server, discarding its result. */
    suspend fun notifyAsync(function: suspend (SuspendingIdeLanguageServer) -> Unit)
}
