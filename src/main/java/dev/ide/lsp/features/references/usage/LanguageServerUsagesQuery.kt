/*
 * Adapts a usage search to the platform Query interface. findAll runs the coroutine search to
 * completion, and findFirst and forEach are both built on findAll. All three therefore block the
 * calling thread and must run on a background thread.
 */
package dev.ide.lsp.features.references.usage

import com.intellij.find.usages.api.Usage
import com.intellij.find.usages.api.UsageSearchParameters
import com.intellij.openapi.application.ReadActionProcessor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.util.CommonProcessors
import com.intellij.util.Processor
import com.intellij.util.Query
import com.intellij.util.concurrency.ThreadingAssertions

data class LanguageServerUsagesQuery(
    private val parameters: UsageSearchParameters,
) : Query<Usage> {

    /**
     * Finds all [usages][Usage] matching the [search parameters][UsageSearchParameters].
     * The method can be executed only on background threads.
     */
    override fun findAll(): Collection<Usage> {
        ThreadingAssertions.assertBackgroundThread()
        // Blocks until the suspending search returns, while cancellation of the caller still
        // cancels it.
        return runBlockingCancellable {
            FindAllUsagesCoroutine(parameters).findAll()
        }
    }

    /**
     * The processor keeps the first usage and returns false, which stops forEach; with no usages
     * the result is null.
     */
    override fun findFirst(): Usage? =
        CommonProcessors.FindFirstProcessor<Usage>().also { processor ->
            forEach(processor)
        }.foundValue

    /**
     * Every usage is gathered before the consumer sees any; all stops at the first false from the
     * consumer and returns that false.
     */
    override fun forEach(consumer: Processor<in Usage>): Boolean =
        ReadActionProcessor.wrapInReadAction(consumer).let { readActionConsumer ->
            findAll().all { usage -> readActionConsumer.process(usage) }
        }

    override fun toString(): String {
        return parameters.toString()
    }
}
