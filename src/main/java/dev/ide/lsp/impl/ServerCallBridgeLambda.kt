package dev.ide.lsp.impl

import dev.j_a.ide.lsp.api.SuspendingIdeLanguageServer

/**
 * Calls the specified [function] with the language server of the client and returns its result.
 */
internal class ServerCallBridgeLambda<T>(
    private val function: suspend (SuspendingIdeLanguageServer) -> T?,
    private val holder: ServerEntry
) {
    suspend operator fun invoke(): T? {
        return function(holder.getServer())
    }
}
