package dev.ide.lsp.impl

import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor

internal suspend fun serverStart(manager: LanguageServerManagerImpl, server: ServerEntry, startOption: Int) {
    val descriptor: LanguageServerDescriptor<*> = server.descriptor
    startServer(manager, server, descriptor, startOption)
}
