package dev.j_a.ide.lsp.api.descriptor

import org.eclipse.lsp4j.ConfigurationItem

/**
 * Answers `workspace/configuration`.
 */
open class ClientConfiguration {
    /** The value of the configuration [item]; `null` when the client has none. */
    open fun getConfigurationValue(item: ConfigurationItem): Any? = null
}
