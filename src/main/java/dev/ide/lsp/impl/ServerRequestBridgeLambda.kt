/*
 * Wraps one language server request so it can be run later as a suspending call. invoke gets the
 * server from holder, treats it as a LanguageServerService, and passes argument and a mapper to
 * sendRequest. The mapper turns a LanguageServer into the request's CompletableFuture.
 */
package dev.ide.lsp.impl

import dev.j_a.ide.lsp.kotlin.services.LanguageServerService
import org.eclipse.lsp4j.services.LanguageServer
import java.util.concurrent.CompletableFuture

/**
 * Sends the request for [argument] through the language server service of the client.
 */
 internal class ServerRequestBridgeLambda(
    private val holder: ServerEntry,
    private val argument: Any,
    private val requestMapper: (LanguageServer) -> CompletableFuture<*>,
) {
    suspend operator fun invoke(): Any? {
        // The cast throws ClassCastException if holder's server is not a LanguageServerService.
        return (holder.getServer() as LanguageServerService).sendRequest(argument) { applyFunction(requestMapper, holder, it) }
    }

    /**
     * Calls requestMapper with the server that sendRequest supplies and returns its future
     * unchanged.
     */
    private fun applyFunction(
        requestMapper: (LanguageServer) -> CompletableFuture<*>,
        holder: ServerEntry,
        server: LanguageServer
    ): CompletableFuture<*> = requestMapper(server)
}
