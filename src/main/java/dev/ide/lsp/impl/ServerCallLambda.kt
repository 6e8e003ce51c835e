package dev.ide.lsp.impl

import dev.j_a.ide.lsp.api.SuspendingIdeLanguageServer

/**
 * Calls the specified [function] with the language server of the client, discarding its result.
 */
internal class ServerCallLambda<T>(
    private val function: suspend (SuspendingIdeLanguageServer) -> T?,
    private val holder: ServerEntry
) {
    suspend operator fun invoke() {
        function(holder.getServer())
    }
}
