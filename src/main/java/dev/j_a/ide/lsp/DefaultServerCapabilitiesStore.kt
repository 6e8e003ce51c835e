/*
 * Holds what a server declared: the static capabilities set after `initialize`, and the dynamic
 * registrations keyed by id. `options` merges both for one feature each time it is called, so it
 * reflects the registrations present at that moment.
 */
package dev.j_a.ide.lsp

import com.google.gson.JsonObject
import dev.j_a.ide.lsp.api.serverCapabilities.ServerCapabilitiesStore
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeature
import java.util.concurrent.ConcurrentHashMap
import org.eclipse.lsp4j.Registration
import org.eclipse.lsp4j.ServerCapabilities
import org.eclipse.lsp4j.Unregistration

/**
 * Keeps the static capabilities of `initialize` and the dynamic registrations by their ids.
 */
class DefaultServerCapabilitiesStore : ServerCapabilitiesStore {
    /**
     * Volatile, so a value written on one thread is seen by readers on other threads.
     */
    @Volatile
    override var serverCapabilities: ServerCapabilities? = null

    private val registrations = ConcurrentHashMap<String, Registration>()

    override fun register(registration: Registration) {
        // A second registration with the same id replaces the first.
        registrations[registration.id] = registration
    }

    override fun unregister(unregistration: Unregistration) {
        // An unknown id is ignored.
        registrations.remove(unregistration.id)
    }

    override fun options(feature: ServerFeature): List<Any> {
        // This is null before the capabilities are set, or when the feature has no static options.
        val static = serverCapabilities?.let(feature.staticOptions)
        val dynamic = registrations.values
            .filter { it.method == feature.method && feature.acceptsRegistration(it.registerOptions as? JsonObject) }
            .map { it.registerOptions ?: JsonObject() }
        // Static options come first; e.g. one static entry and two matching registrations give
        // three entries.
        return listOfNotNull(static) + dynamic
    }
}
