package dev.ide.lsp.impl

import dev.j_a.ide.lsp.kotlin.services.LanguageServerService
import org.eclipse.lsp4j.services.LanguageServer
import java.util.concurrent.CompletableFuture

/**
 * Sends the request for [argument] through the language server service of the client.
 */
 internal class ServerRequestBridgeLambda(
    private val client: ServerHolder2,
    private val argument: Any,
    private val requestMapper: (LanguageServer) -> CompletableFuture<*>,
) {
    suspend operator fun invoke(): Any? {
        return (client.getServer() as LanguageServerService).sendRequest(argument) { applyFunction(requestMapper, client, it) }
    }

    private fun applyFunction(
        requestMapper: (LanguageServer) -> CompletableFuture<*>,
        client: ServerHolder2,
        server: LanguageServer
    ): CompletableFuture<*> = requestMapper(server)
}
