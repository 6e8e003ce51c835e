// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.openapi.progress

import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.ThreadingAssertions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlin.math.roundToInt

fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T {
    ThreadingAssertions.assertBackgroundThread()
    // Plain runBlocking: unlike the platform, cancelling the current progress indicator does not
    // cancel this block.
    return runBlocking(block = action)
}

interface ProgressIndicator {
    var text: String?
    var text2: String?
    var fraction: Double
    var isIndeterminate: Boolean
    val isCanceled: Boolean
    fun cancel()
    fun checkCanceled()
}

class ProcessCanceledException : RuntimeException()

abstract class Task {
    abstract class Backgroundable(val project: Project?, val title: String, val canBeCancelled: Boolean) : Task() {
        abstract fun run(indicator: ProgressIndicator)
        open fun onCancel() {}
        open fun onFinished() {}
    }
}

class ProgressManager private constructor() {
    private val running = CopyOnWriteArrayList<Pair<String, ProgressIndicator>>()

    /** Runs [task] on a new daemon thread. */
    fun run(task: Task.Backgroundable) {
        val entry = task.title to PrintingIndicator(task.title)
        running += entry
        // Exceptions other than cancellation escape this daemon thread uncaught, and no success
        // callback is made, while the platform reports failures through the task's onThrowable and
        // calls onSuccess.
        thread(isDaemon = true, name = task.title) {
            try {
                task.run(entry.second)
                println("[progress] ${task.title}: done")
            } catch (e: ProcessCanceledException) {
            } finally {
                running -= entry
                if (entry.second.isCanceled) task.onCancel()
                task.onFinished()
            }
        }
    }

    fun currentIndicators(): List<Pair<String, ProgressIndicator>> = running.toList()

    companion object {
        private val instance = ProgressManager()
        @JvmStatic fun getInstance(): ProgressManager = instance
    }
}

/** Prints `[progress] TITLE: text text2 NN%` whenever one of those changes. */
private class PrintingIndicator(private val title: String) : ProgressIndicator {
    override var text: String? = null
        set(value) = update { field = value }
    override var text2: String? = null
        set(value) = update { field = value }
    override var fraction: Double = 0.0
        set(value) = update { field = value }
    override var isIndeterminate: Boolean = true
    @Volatile override var isCanceled: Boolean = false
        private set

    override fun cancel() {
        if (!isCanceled) println("[progress] $title: cancelled")
        isCanceled = true
    }

    override fun checkCanceled() { if (isCanceled) throw ProcessCanceledException() }

    private fun update(change: () -> Unit) {
        val before = listOf(text, text2, fraction)
        change()
        if (before == listOf(text, text2, fraction)) return
        println("[progress] $title: " + listOfNotNull(text, text2, if (isIndeterminate) null else "${(fraction * 100).roundToInt()}%").joinToString(" "))
    }
}
