package dev.ide.lsp.impl

import org.eclipse.lsp4j.services.LanguageServer

internal suspend fun serverListRestart(manager: LanguageServerManagerImpl, servers: List<ServerHolder<LanguageServer>>): Unit = startAll(manager, servers)
