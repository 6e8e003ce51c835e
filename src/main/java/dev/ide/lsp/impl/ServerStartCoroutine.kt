/*
 * Forwards one entry, its own descriptor and startOption unchanged to startServer.
 */
package dev.ide.lsp.impl

internal suspend fun serverStart(manager: LanguageServerManagerImpl, server: ServerEntry, startOption: Int) {
    startServer(manager, server, server.descriptor, startOption)
}
