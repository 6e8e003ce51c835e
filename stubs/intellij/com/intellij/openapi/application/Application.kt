// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.openapi.application

import com.intellij.util.Processor
import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.MessageBusImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withContext
import java.awt.EventQueue
import kotlin.coroutines.CoroutineContext

val Dispatchers.EDT: CoroutineContext get() = Dispatchers.Swing

/**
 * Runs the action directly on the calling thread without taking any read lock, unlike the
 * platform's readAction, which holds a read lock while the action runs.
 */
suspend fun <T> readAction(action: () -> T): T = action()

suspend fun <T> writeAction(action: () -> T): T = withContext(Dispatchers.EDT) { action() }

interface Application {
    val isUnitTestMode: Boolean
    val messageBus: MessageBus
    fun isDispatchThread(): Boolean
    fun invokeLater(runnable: Runnable)
    fun invokeAndWait(runnable: Runnable)
}

object ApplicationManager {
    private val application = object : Application {
        override val isUnitTestMode get() = System.getProperty("idea.is.unit.test") == "true"
        override val messageBus: MessageBus = MessageBusImpl()
        override fun isDispatchThread() = EventQueue.isDispatchThread()
        override fun invokeLater(runnable: Runnable) = EventQueue.invokeLater(runnable)
        override fun invokeAndWait(runnable: Runnable) = if (isDispatchThread()) runnable.run() else EventQueue.invokeAndWait(runnable)
    }

    @JvmStatic fun getApplication(): Application = application
}

object ReadActionProcessor {
    @JvmStatic fun <T> wrapInReadAction(processor: Processor<in T>): Processor<T> = Processor { processor.process(it) }
}
