// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.platform.ide.progress

import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.ThreadingAssertions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import java.awt.EventQueue
import java.awt.Toolkit

/** Runs [action] on Dispatchers.Default while the EDT keeps pumping events, so the action may switch to the EDT. */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> runWithModalProgressBlocking(project: Project, title: String, action: suspend CoroutineScope.() -> T): T {
    ThreadingAssertions.assertEventDispatchThread()
    println("[modal progress] $title")
    val loop = Toolkit.getDefaultToolkit().systemEventQueue.createSecondaryLoop()
    val result = CoroutineScope(Dispatchers.Default).async(block = action)
    result.invokeOnCompletion { EventQueue.invokeLater { loop.exit() } } // queued, so it runs inside enter()
    val keepAlive = javax.swing.Timer(100) {}.apply { start() } // an idle headless EDT shuts down after 1 s and ends the loop
    loop.enter()
    keepAlive.stop()
    return result.getCompleted()
}
