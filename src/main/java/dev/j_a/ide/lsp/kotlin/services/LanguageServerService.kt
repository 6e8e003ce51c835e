package dev.j_a.ide.lsp.kotlin.services

import dev.ide.lsp.impl.ServerSession
import dev.ide.lsp.impl.partialResult
import dev.j_a.ide.lsp.api.SuspendingIdeLanguageServer
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.plus
import kotlinx.coroutines.future.await
import org.eclipse.lsp4j.PartialResultParams
import org.eclipse.lsp4j.WorkDoneProgressParams
import org.eclipse.lsp4j.services.LanguageServer

/**
 * The project's server of one [session], with the requests that the client tracks.
 */
internal class LanguageServerService(private val session: ServerSession<out LanguageServer>) : SuspendingIdeLanguageServer {
    override val workspaceService = SuspendingWorkspaceService(session.server.workspaceService)

    override fun signatureHelpService() = SuspendingSignatureHelpService(session.server.textDocumentService)

    override fun languageServer(): LanguageServer = session.server

    /**
     * Sends the request for [argument] and awaits it; cancelling the caller cancels the request.
     * A request with work-done progress gets a token of the client's sequence; one with partial results
     * gets a token whose `$/progress` values are returned before the final result's items.
     */
    suspend fun sendRequest(argument: Any, request: (LanguageServer) -> CompletableFuture<*>): Any? {
        val client = session.client
        if (argument is WorkDoneProgressParams && argument.workDoneToken == null) {
            argument.workDoneToken = client.workDoneSequence.next()
            client.onProgressToken(argument.workDoneToken)
        }
        if (argument !is PartialResultParams) {
            return request(session.server).await()
        }
        val token = client.workDoneSequence.next()
        argument.partialResultToken = token
        val channel = Channel<Any>(Channel.UNLIMITED)
        session.requestHandlers[token] = ServerSession.PartialResultHandler(session.coroutineScope + Dispatchers.Unconfined, channel)
        try {
            var result: Any? = null
            partialResult({ result = request(session.server).await() }, argument, channel)
            channel.close()
            val items = ArrayList<Any>()
            for (item in channel) {
                items.add(item)
            }
            return if (items.isEmpty()) result else items + (result as? List<*>).orEmpty().filterNotNull()
        } finally {
            session.requestHandlers.remove(token)
        }
    }
}
