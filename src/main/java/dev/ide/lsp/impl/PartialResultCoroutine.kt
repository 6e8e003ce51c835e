package dev.ide.lsp.impl

import kotlinx.coroutines.channels.Channel

import org.eclipse.lsp4j.PartialResultParams

// Closes the channel when the block fails, then rethrows the failure.
internal suspend fun partialResult(block: suspend (PartialResultParams) -> Unit, params: PartialResultParams, channel: Channel<Any>): Unit = try {
    block(params)
} catch (t: Throwable) {
    channel.close()
    throw t
}
