package dev.ide.lsp.impl

import com.google.gson.JsonArray
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.future.await
import org.eclipse.lsp4j.ClientCapabilities
import org.eclipse.lsp4j.InitializeResult
import org.eclipse.lsp4j.WorkDoneProgressCancelParams
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer

/**
 * One run of a server process: its lsp4j proxy [server], the [client] answering it, and the requests
 * that wait for partial results.
 */
internal class ServerSession<T : LanguageServer>(
    val process: Process,
    val server: T,
    val client: LanguageServerClient,
    val coroutineScope: CoroutineScope,
    val clientCapabilities: ClientCapabilities,
) {
    /** The answer to `initialize`. */
    lateinit var initializeResult: InitializeResult

    val positionEncoding: PositionEncoding
        get() = PositionEncoding.of(initializeResult.capabilities.positionEncoding)

    /** The requests waiting for partial results, by their partial-result token. */
    val requestHandlers = ConcurrentHashMap<Either<String, Int>, PartialResultHandler>()

    suspend fun cancelWorkDoneProgress(token: Either<String, Int>) {
        server.cancelProgress(WorkDoneProgressCancelParams(token))
    }

    /** Passes the partial results of one request to its [channel]. */
    class PartialResultHandler(val scope: CoroutineScope, private val channel: Channel<Any>) {
        suspend fun resolve(array: JsonArray) {
            array.forEach { channel.send(it) }
        }

        suspend fun resolveEmpty() {}
    }
}
