package dev.j_a.ide.lsp.api.client

import com.intellij.util.messages.Topic
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri

/**
 * Receives the servers' requests to refresh what the editors show.
 */
interface LanguageServerRefreshListener {
    enum class EditorRefreshReason {
        TextDocumentPushDiagnostics,
        SemanticTokens,
        CodeLenses,
        InlayHints,
        InlayValues,
        WorkspaceDiagnostics,
    }

    /** [uri] is the document to refresh; `null` refreshes every document. */
    fun refreshRequested(configuration: LanguageServerConfiguration<*>, reason: EditorRefreshReason, uri: DocumentUri?) {}

    fun afterRefreshRequested(configuration: LanguageServerConfiguration<*>, reason: EditorRefreshReason, uri: DocumentUri?) {}

    companion object {
        @JvmField
        val TOPIC: Topic<LanguageServerRefreshListener> =
            Topic.create("LanguageServerRefresh", LanguageServerRefreshListener::class.java)
    }
}
