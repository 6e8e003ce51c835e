// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.util

fun interface Processor<T> {
    fun process(t: T): Boolean // false stops
}

object CommonProcessors {
    open class FindFirstProcessor<T> : Processor<T> {
        var foundValue: T? = null
            private set
        var isFound: Boolean = false
            private set

        override fun process(t: T): Boolean {
            foundValue = t
            isFound = true
            return false
        }
    }

    class CollectProcessor<T> : Processor<T> {
        val results: MutableCollection<T> = ArrayList()
        override fun process(t: T): Boolean = results.add(t) || true
    }
}

interface Query<Result> {
    fun findAll(): Collection<Result>
    fun findFirst(): Result?
    fun forEach(consumer: Processor<in Result>): Boolean
}
