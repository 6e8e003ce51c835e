// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.util.concurrency

import java.awt.EventQueue

object ThreadingAssertions {
    @JvmStatic fun assertEventDispatchThread() = check(EventQueue.isDispatchThread()) { "Access is allowed from Event Dispatch Thread (EDT) only" }
    @JvmStatic fun assertBackgroundThread() = check(!EventQueue.isDispatchThread()) { "Access is allowed from background threads only" }
}
