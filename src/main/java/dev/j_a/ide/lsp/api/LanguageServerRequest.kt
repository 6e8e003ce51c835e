package dev.j_a.ide.lsp.api

import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.services.LanguageServer

/**
 * A request typed by its result [R]: its [params] and how it is sent to a server.
 */
abstract class LanguageServerRequest<R>(val params: Any) {
    abstract fun send(server: LanguageServer): CompletableFuture<R>
}
