/*
 * Names client capabilities and tests whether a `ClientCapabilities` carries each one. The name
 * only serves `toString`; the test is run through `contains`.
 */
package dev.j_a.ide.lsp.api.clientCapabilities

import org.eclipse.lsp4j.ClientCapabilities

/**
 * A capability the client may send in `initialize`.
 */
class ClientFeature(private val name: String, internal val isSent: (ClientCapabilities) -> Boolean) {
    /**
     * The dotted name is the text form of a feature.
     */
    override fun toString(): String = name
}

/** Whether the client sent the [feature]. */
fun ClientCapabilities.contains(feature: ClientFeature): Boolean = feature.isSent(this)

object ClientFeatures {
    object TextDocument {
        /**
         * A null `textDocument` section or a null `rename` entry both count as not sent.
         */
        @JvmField
        val rename = ClientFeature("textDocument.rename") { it.textDocument?.rename != null }

        @JvmField
        val linkedEditingRanges = ClientFeature("textDocument.linkedEditingRange") { it.textDocument?.linkedEditingRange != null }

        @JvmField
        val references = ClientFeature("textDocument.references") { it.textDocument?.references != null }

        @JvmField
        val signatureHelp = ClientFeature("textDocument.signatureHelp") { it.textDocument?.signatureHelp != null }
    }

    object Window {
        /**
         * Here the value must be exactly `true`; null or `false` both count as not sent.
         */
        @JvmField
        val workDoneProgressCreate = ClientFeature("window.workDoneProgress") { it.window?.workDoneProgress == true }
    }
}
