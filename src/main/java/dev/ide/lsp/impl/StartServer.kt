package dev.ide.lsp.impl

import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.lsp4j.IntWorkDoneSequence
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.eclipse.lsp4j.ClientInfo
import org.eclipse.lsp4j.InitializeParams
import org.eclipse.lsp4j.InitializedParams
import org.eclipse.lsp4j.WorkspaceFolder
import org.eclipse.lsp4j.jsonrpc.Launcher
import org.eclipse.lsp4j.services.LanguageServer

/** Starts each of the [servers], side by side; a server that fails to start is logged and left stopped. */
internal suspend fun startAll(manager: LanguageServerManagerImpl, servers: List<ServerHolder<LanguageServer>>): Unit = coroutineScope {
    for (server in servers) {
        launch {
            try {
                serverStart(manager, server, 0)
            } catch (e: Exception) {
                server.descriptor.serverSupport.logger.warn("Language server ${server.descriptor.id} could not start", e)
            }
        }
    }
}

/**
 * Starts the process of the [descriptor]'s server, connects lsp4j to it, sends `initialize` with the
 * client's capabilities and then `initialized`, and opens the served files that are open in editors.
 *
 * @param startOption how the start was asked for (0: a plain start), logged with it.
 */
internal suspend fun startServer(manager: LanguageServerManagerImpl, server: ServerEntry, descriptor: LanguageServerDescriptor<*>, startOption: Int) {
    val project = manager.project
    val logger = descriptor.serverSupport.logger
    val process = withContext(Dispatchers.IO) {
        ProcessBuilder(descriptor.createCommandLine(project)).directory(project.basePath?.let(::File)).start()
    }
    logger.info("Language server ${descriptor.id} started (pid ${process.pid()}, start $startOption)")
    thread(isDaemon = true, name = "${descriptor.id} stderr") {
        process.errorStream.bufferedReader().forEachLine { logger.info(it) }
    }
    val capabilities = ClientCapabilitiesFactory.createClientCapabilities()
    val client = LanguageServerClient(project, descriptor, IntWorkDoneSequence(), capabilities)
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val launcher = Launcher.Builder<LanguageServer>()
        .setLocalService(client.toLanguageClient(scope))
        .setRemoteInterface(descriptor.serverInterface as Class<out LanguageServer>)
        .setInput(process.inputStream)
        .setOutput(process.outputStream)
        .create()
    launcher.startListening()
    val session = ServerSession(process, launcher.remoteProxy, client, scope, capabilities)
    client.session = session
    val workspaceFolders = descriptor.workspaceFolders.findWorkspaceFolders(project).map { toWorkspaceFolder(it) }
    val params = InitializeParams().apply {
        processId = ProcessHandle.current().pid().toInt()
        this.capabilities = capabilities
        this.workspaceFolders = workspaceFolders
        rootUri = workspaceFolders.firstOrNull()?.uri
        clientInfo = ClientInfo("IDE language server client")
    }
    val initialize = session.server.initialize(params)
    process.onExit().thenRun { initialize.completeExceptionally(IllegalStateException("Language server ${descriptor.id} ended before it answered")) }
    session.initializeResult = try {
        initialize.await()
    } catch (e: Exception) {
        // A server that does not start is ended, not left running out of reach.
        process.toHandle().destroy()
        scope.cancel()
        throw e
    }
    client.serverCapabilitiesStore.serverCapabilities = session.initializeResult.capabilities
    session.server.initialized(InitializedParams())
    server.session = session
    client.configuration = server
    manager.openEditorsOn(server)
}

/** The LSP workspace folder of a [folder]. */
internal fun toWorkspaceFolder(folder: VirtualFile): WorkspaceFolder = WorkspaceFolder(DocumentUri.of(folder).toString(), folder.name)
