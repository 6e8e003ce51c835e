package dev.j_a.ide.lsp.api

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.services.LanguageServer

/**
 * The suspending view of a project's language server.
 */
interface SuspendingIdeLanguageServer : SuspendingLanguageServer<LanguageServer>
