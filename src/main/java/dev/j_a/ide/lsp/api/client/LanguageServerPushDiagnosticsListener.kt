/*
 * A message-bus topic for the diagnostics servers push; both methods do nothing by default, so a
 * listener overrides only what it needs.
 */
package dev.j_a.ide.lsp.api.client

import com.intellij.util.messages.Topic
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.PublishDiagnosticsParams

/**
 * Receives the diagnostics that servers push with `textDocument/publishDiagnostics`.
 */
interface LanguageServerPushDiagnosticsListener {
    fun receivedPushDiagnostics(configuration: LanguageServerConfiguration<*>, diagnostics: PublishDiagnosticsParams) {}

    fun afterReceivedPushDiagnostics(configuration: LanguageServerConfiguration<*>, diagnostics: PublishDiagnosticsParams) {}

    companion object {
        /**
         * Exposes TOPIC as a static field for Java callers.
         */
        @JvmField
        val TOPIC: Topic<LanguageServerPushDiagnosticsListener> =
            Topic.create("LanguageServerPushDiagnostics", LanguageServerPushDiagnosticsListener::class.java)
    }
}
