package dev.j_a.ide.lsp

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * Shows one background progress per work-done token, from `begin` until `end`. When the user cancels a
 * cancellable progress, [onCancel] is called with its token.
 */
class WorkDoneProgressManager(private val project: Project, private val onCancel: (Either<String, Int>) -> Unit) {
    private class Progress {
        val ended = CountDownLatch(1)

        @Volatile
        var message: String? = null

        @Volatile
        var percentage: Int? = null
    }

    private val progresses = ConcurrentHashMap<Either<String, Int>, Progress>()

    /** A token the server created with `window/workDoneProgress/create`. */
    fun create(token: Either<String, Int>) {
        progresses.putIfAbsent(token, Progress())
    }

    /** A token the client sent with a request. */
    fun handle(token: Either<String, Int>) = create(token)

    fun begin(token: Either<String, Int>, title: String, message: String?, cancellable: Boolean, percentage: Int?) {
        val progress = progresses.computeIfAbsent(token) { Progress() }
        progress.message = message
        progress.percentage = percentage
        ProgressManager.getInstance().run(object : Task.Backgroundable(project, title, cancellable) {
            override fun run(indicator: ProgressIndicator) {
                do {
                    show(progress, indicator)
                    if (indicator.isCanceled && cancellable) {
                        progresses.remove(token)
                        onCancel(token)
                        return
                    }
                } while (!progress.ended.await(50, TimeUnit.MILLISECONDS))
                show(progress, indicator)
            }
        })
    }

    private fun show(progress: Progress, indicator: ProgressIndicator) {
        val percentage = progress.percentage
        indicator.isIndeterminate = percentage == null
        if (percentage != null) {
            indicator.fraction = percentage / 100.0
        }
        indicator.text = progress.message
    }

    /** Whether the progress can be cancelled stays as `begin` said: a report without `cancellable` reads as `false`. */
    fun report(token: Either<String, Int>, message: String?, @Suppress("UNUSED_PARAMETER") cancellable: Boolean, percentage: Int?) {
        val progress = progresses[token] ?: return
        message?.let { progress.message = it }
        percentage?.let { progress.percentage = it }
    }

    fun end(token: Either<String, Int>, message: String?) {
        val progress = progresses.remove(token) ?: return
        message?.let { progress.message = it }
        progress.ended.countDown()
    }

    /** Ends every progress. */
    fun dispose() {
        progresses.values.forEach { it.ended.countDown() }
        progresses.clear()
    }
}
