package dev.j_a.ide.lsp.lsp4j

import java.util.concurrent.atomic.AtomicInteger
import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * The client's own work-done and partial-result tokens: 1, 2, 3, …
 */
class IntWorkDoneSequence {
    private val last = AtomicInteger()

    fun next(): Either<String, Int> = Either.forRight(last.incrementAndGet())
}
