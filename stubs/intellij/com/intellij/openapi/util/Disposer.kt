// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.Collections
import java.util.IdentityHashMap
import java.util.WeakHashMap

/** Disposing a parent disposes its children first (latest first); each is disposed once. */
object Disposer {
    private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
    private val disposed = Collections.newSetFromMap(WeakHashMap<Disposable, Boolean>())

    fun register(parent: Disposable, child: Disposable) = synchronized(this) { children.getOrPut(parent) { mutableListOf() } += child }

    fun dispose(d: Disposable) {
        val toDispose = synchronized(this) { if (!disposed.add(d)) return; children.remove(d).orEmpty() }
        toDispose.asReversed().forEach { dispose(it) }
        d.dispose()
    }
}
