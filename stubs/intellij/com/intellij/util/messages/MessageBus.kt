// Stand-in for the IntelliJ Platform (not the real platform): only the members this library calls, with plain working behaviour.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>) {
    companion object {
        @JvmStatic fun <L : Any> create(displayName: String, listenerClass: Class<L>) = Topic(displayName, listenerClass)
    }
}

interface MessageBus {
    fun <L : Any> syncPublisher(topic: Topic<L>): L
    fun connect(): MessageBusConnection
    fun connect(parentDisposable: Disposable): MessageBusConnection
}

interface MessageBusConnection : Disposable {
    fun <L : Any> subscribe(topic: Topic<L>, handler: L)
    fun disconnect()
}

internal class MessageBusImpl : MessageBus {
    private class Subscription(val connection: MessageBusConnection, val topic: Topic<*>, val handler: Any)
    private val subscriptions = CopyOnWriteArrayList<Subscription>()

    /** Calls the method on every handler of [topic] in subscription order (Method.invoke also runs default methods). */
    override fun <L : Any> syncPublisher(topic: Topic<L>): L = topic.listenerClass.cast(Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
        if (method.declaringClass == Any::class.java) return@newProxyInstance method.invoke(topic, *args.orEmpty())
        for (subscription in subscriptions) {
            if (subscription.topic !== topic) continue
            // The first handler that throws ends delivery, so later handlers of that event are not
            // called. The platform's bus goes on to the remaining handlers and reports the
            // failures afterwards.
            try { method.invoke(subscription.handler, *args.orEmpty()) } catch (e: InvocationTargetException) { throw e.targetException }
        }
        null
    })

    override fun connect(): MessageBusConnection = object : MessageBusConnection {
        override fun <L : Any> subscribe(topic: Topic<L>, handler: L) { subscriptions += Subscription(this, topic, handler) }
        override fun disconnect() { subscriptions.removeIf { it.connection === this } }
        override fun dispose() = disconnect()
    }

    override fun connect(parentDisposable: Disposable) = connect().also { Disposer.register(parentDisposable, it) }
}
