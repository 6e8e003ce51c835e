/*
 * Calls startAll with the server list, the same body as startServerList.
 */
package dev.ide.lsp.impl

import org.eclipse.lsp4j.services.LanguageServer

internal suspend fun restartServerList(manager: LanguageServerManagerImpl, servers: List<ServerHolder<LanguageServer>>): Unit = startAll(manager, servers)
