package dev.ide.lsp.impl

import com.google.gson.JsonArray
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiDocumentManager
import dev.j_a.ide.lsp.DefaultServerCapabilitiesStore
import dev.j_a.ide.lsp.WorkDoneProgressManager
import dev.j_a.ide.lsp.api.IdeLanguageClient
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerMessageBundle
import dev.j_a.ide.lsp.api.client.LanguageServerPushDiagnosticsListener
import dev.j_a.ide.lsp.api.client.LanguageServerRefreshListener
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.clientCapabilities.contains
import dev.j_a.ide.lsp.api.descriptor.ClientConfiguration
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.descriptor.customization.ClientWindowUserInterfaceSupport
import dev.j_a.ide.lsp.api.serverCapabilities.ServerCapabilitiesStore
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.adapters.LanguageClientAdapter
import dev.j_a.ide.lsp.lsp4j.IntWorkDoneSequence
import dev.j_a.ide.lsp4j.RunSafely
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArraySet
import javax.swing.Icon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.eclipse.lsp4j.ApplyWorkspaceEditParams
import org.eclipse.lsp4j.ApplyWorkspaceEditResponse
import org.eclipse.lsp4j.ClientCapabilities
import org.eclipse.lsp4j.ConfigurationParams
import org.eclipse.lsp4j.LogTraceParams
import org.eclipse.lsp4j.MessageActionItem
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.MessageType
import org.eclipse.lsp4j.ProgressParams
import org.eclipse.lsp4j.PublishDiagnosticsParams
import org.eclipse.lsp4j.Registration
import org.eclipse.lsp4j.RegistrationParams
import org.eclipse.lsp4j.ShowDocumentParams
import org.eclipse.lsp4j.ShowDocumentResult
import org.eclipse.lsp4j.ShowMessageRequestParams
import org.eclipse.lsp4j.Unregistration
import org.eclipse.lsp4j.UnregistrationParams
import org.eclipse.lsp4j.WorkDoneProgressBegin
import org.eclipse.lsp4j.WorkDoneProgressCreateParams
import org.eclipse.lsp4j.WorkDoneProgressEnd
import org.eclipse.lsp4j.WorkDoneProgressNotification
import org.eclipse.lsp4j.WorkDoneProgressReport
import org.eclipse.lsp4j.WorkspaceFolder
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Processes incoming LSP messages from the server and reflects them on the IntelliJ IDEA side.
 *
 * Receives workspace registration, capability registration, and various edit operations — takes
 * custom actions corresponding to these, and sends the results back to the server.
 *
 * @param project
 * The IntelliJ IDEA project this client is for.
 * @param descriptor
 * The server descriptor.
 */
internal class LanguageServerClient(
    private val project: Project,
    val descriptor: LanguageServerDescriptor<*>,
    override val workDoneSequence: IntWorkDoneSequence,
    private val clientCapabilities: ClientCapabilities,
) : IdeLanguageClient, LanguageClientAdapter {

    /**
     * URIs of the documents managed by this client.
     */
    private val managedUris: CopyOnWriteArraySet<DocumentUri> = CopyOnWriteArraySet()

    /** The LSP session used for sending requests after the server is up and running. */
    lateinit var session: ServerSession<out LanguageServer>

    /** The LSP configuration for the server. */
    lateinit var configuration: LanguageServerConfiguration<*>

    /**
     * Internal store for server capabilities. Reflects dynamic capability registrations and
     * unregistrations on this simple store.
     */
    val serverCapabilitiesStore: ServerCapabilitiesStore = DefaultServerCapabilitiesStore()

    /** Handles processing of progress notifications. */
    private val progressManager = WorkDoneProgressManager(project) { token ->
        if (!::session.isInitialized) {
            log.warn(decrypt(22492, -14690) + token)
        } else {
            session.coroutineScope.launch {
                session.cancelWorkDoneProgress(token)
            }
        }
    }

    /**
     * If the client does not support the given feature, logs an error from the client side.
     *
     * @param clientCapabilityRequired
     * The feature the server wants to use.
     */
    private fun requireClientFeature(clientCapabilityRequired: ClientFeature) {
        if (!clientCapabilities.contains(clientCapabilityRequired)) {
            log.error(decrypt(22472, -7432) + clientCapabilityRequired)
        }
    }

    /**
     * Cleans up the progress manager subordinate to this client.
     */
    fun disposeProgressManager() {
        try {
            progressManager.dispose()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.getInstance(RunSafely.javaClass).warn(decrypt(22483, -905), e)
        }
    }

    override fun isManaged(uri: DocumentUri): Boolean = uri in managedUris
    override fun manage(file: VirtualFile): Boolean = managedUris.add(DocumentUri.of(file))

    override fun unmanage(uri: DocumentUri): Boolean {
        val canUnmanage: Boolean = managedUris.remove(uri)

        if (!canUnmanage) {
            log.error(decrypt(22479, 17943) + uri)
        }

        return canUnmanage
    }

    /**
     * Handles progress notifications from the server.
     *
     * @param reportable
     * The progress token.
     */
    override fun onProgressToken(reportable: Either<String, Int>) {
        log.debug(decrypt(22486, 7966) + reportable)
        progressManager.handle(reportable)
    }

    //|
    //|>--- Feature A ---<|
    //|
    //| Dynamic Capability Registration

    override suspend fun registerCapability(params: RegistrationParams) {
        for (registration: Registration in params.registrations) {
            serverCapabilitiesStore.register(registration)
        }
    }

    override suspend fun unregisterCapability(params: UnregistrationParams) {
        for (unregistration: Unregistration in params.unregisterations) {
            serverCapabilitiesStore.unregister(unregistration)
        }
    }

    //|
    //|>--- Feature B ---<|
    //|
    //| Server Edit Bridging

    override suspend fun applyEdit(params: ApplyWorkspaceEditParams): ApplyWorkspaceEditResponse {
        if (!::configuration.isInitialized) {
            log.error(decrypt(22490, 24205))
            return ApplyWorkspaceEditResponse(false)
        }
        writeCommandAction(
            project,
            params.label ?: LanguageServerMessageBundle.i18n(decrypt(22495, 24317)),
        ) {
            WorkspaceEditApplier.applyEdit(configuration.positionEncoding, params.edit)
        }
        withContext(Dispatchers.EDT) {
            PsiDocumentManager.getInstance(project).commitAllDocuments()
        }
        return ApplyWorkspaceEditResponse(true)
    }

    override fun telemetryEvent(summary: Any?) {
        // Telemetry events are ignored.
    }

    //|
    //|>--- Feature C ---<|
    //|
    //| Push Diagnostics

    override suspend fun publishDiagnostics(diagnostics: PublishDiagnosticsParams) {
        if (!::configuration.isInitialized) {
            log.error(decrypt(22473, -16948))
            return
        }
        val publisher: LanguageServerPushDiagnosticsListener =
            project.messageBus.syncPublisher(LanguageServerPushDiagnosticsListener.TOPIC)
        publisher.receivedPushDiagnostics(configuration, diagnostics)
        publisher.afterReceivedPushDiagnostics(configuration, diagnostics)
        refreshEditors(
            LanguageServerRefreshListener.EditorRefreshReason.TextDocumentPushDiagnostics,
            DocumentUri.of(diagnostics.uri),
        )
    }

    //|
    //|>--- Feature D ---<|
    //|
    //| Log Messages

    override suspend fun logMessage(message: MessageParams) {
        // Logger is defined in the overall server support.
        val logger: Logger = descriptor.serverSupport.logger
        logger.debug(decrypt(22494, 12865) + message.type + decrypt(22491, -5496) + message.message)

        // Decides how the message is presented to the user.
        val support: ClientWindowUserInterfaceSupport =
            descriptor.clientCustomization.windowUserInterfaceSupport

        val displayType: ClientWindowUserInterfaceSupport.MessageDisplayType =
            support.getMessageType(message)
        if (displayType == ClientWindowUserInterfaceSupport.MessageDisplayType.Suppressed) {
            // No need to show the server log message to the user if they've suppressed it.
            return
        }

        // The configuration may not be set yet, so fall back to a generic name.
        val configurationName: String =
            (if (::configuration.isInitialized) configuration.serverInfo?.name else null)
                ?: LanguageServerMessageBundle.i18n(decrypt(22475, 20774))

        withContext(Dispatchers.EDT) {
            support.showMessage(project, message, displayType, configurationName) { type -> messageIcon(type) }
        }
    }

    override suspend fun showMessage(message: MessageParams) {
    }

    override suspend fun showMessageRequest(requestParams: ShowMessageRequestParams): MessageActionItem? {
        if (ApplicationManager.getApplication().isUnitTestMode) {
            // Message requests are not shown in unit tests.
            return null
        }

        // See above for comments on this.
        val configurationName: String =
            (if (::configuration.isInitialized) configuration.serverInfo?.name else null)
                ?: LanguageServerMessageBundle.i18n(decrypt(22474, -32409))
        return withContext(Dispatchers.EDT) {
            val actions: List<MessageActionItem> = requestParams.actions.orEmpty()
            val options: Array<String> =
                if (actions.isEmpty()) arrayOf(Messages.getOkButton()) else actions.map { it.title }.toTypedArray()
            val choice: Int = Messages.showDialog(
                project,
                requestParams.message,
                configurationName,
                options,
                0,
                messageIcon(requestParams.type),
            )
            actions.getOrNull(choice)
        }
    }

    override suspend fun showDocument(params: ShowDocumentParams): ShowDocumentResult {
        return withContext(Dispatchers.EDT) {
            val file: VirtualFile? = VirtualFileManager.getInstance().findFileByUrl(params.uri)
            if (file == null) {
                ShowDocumentResult(false)
            } else {
                OpenFileDescriptor(project, file).navigate(params.takeFocus == true)
                ShowDocumentResult(true)
            }
        }
    }

    override suspend fun getWorkspaceFolders(): List<WorkspaceFolder>? {
        val workspaceFolders = descriptor.workspaceFolders.findWorkspaceFolders(project)
        return workspaceFolders.map { toWorkspaceFolder(it) }
    }

    //|
    //|>--- Feature E ---<|
    //|
    //| Custom Configurations

    override suspend fun getConfiguration(params: ConfigurationParams): List<Any?>? {
        val resolver: ClientConfiguration = descriptor.clientConfiguration
        return params.items.map { item -> resolver.getConfigurationValue(item) }
    }

    override suspend fun createWorkDoneProgress(params: WorkDoneProgressCreateParams) {
        requireClientFeature(ClientFeatures.Window.workDoneProgressCreate)
        progressManager.create(params.token)
    }

    override fun notifyProgress(params: ProgressParams) {
        if (params.value.isLeft) {
            requireClientFeature(ClientFeatures.Window.workDoneProgressCreate)

            val token: Either<String, Int> =
                requireNotNull(params.token) { decrypt(22493, 13300) }
            val notification: WorkDoneProgressNotification = params.value.left

            when (notification) {
                is WorkDoneProgressBegin ->
                    progressManager.begin(
                        token,
                        notification.title,
                        notification.message,
                        notification.cancellable == true,
                        notification.percentage,
                    )
                is WorkDoneProgressReport ->
                    progressManager.report(
                        token,
                        notification.message,
                        notification.cancellable == true,
                        notification.percentage,
                    )
                is WorkDoneProgressEnd ->
                    progressManager.end(token, notification.message)
                else -> {
                    // A notification is either of begin, report, or end, so this case
                    // should never be executed.
                }
            }
        } else if (params.value.isRight) {
            val token: Either<String, Int> =
                requireNotNull(params.token) { decrypt(22488, -15264) }
            val notification: Any? = params.value.right
            dispatchNotification(token, notification)
        }
    }

    override fun logTrace(params: LogTraceParams) {
        // NO-OP
    }

    //|
    //|>--- Feature F ---<|
    //|
    //| Refreshing Editor Components

    override suspend fun refreshSemanticTokens() {
        refreshEditors(LanguageServerRefreshListener.EditorRefreshReason.SemanticTokens)
    }

    override suspend fun refreshCodeLenses() {
        refreshEditors(LanguageServerRefreshListener.EditorRefreshReason.CodeLenses)
    }

    override suspend fun refreshInlayHints() {
        refreshEditors(LanguageServerRefreshListener.EditorRefreshReason.InlayHints)
    }

    override suspend fun refreshInlayValues() {
        refreshEditors(LanguageServerRefreshListener.EditorRefreshReason.InlayValues)
    }

    override suspend fun refreshWorkspaceDiagnostics() {
        refreshEditors(LanguageServerRefreshListener.EditorRefreshReason.WorkspaceDiagnostics)
    }

    /**
     * Notifies the refresh listeners that editors need to be refreshed.
     *
     * @param reason
     * The reason for the refresh.
     * @param uri
     * The URI which needs to be refreshed. Default is none, i.e. refresh all possible.
     */
    private fun refreshEditors(reason: LanguageServerRefreshListener.EditorRefreshReason, uri: DocumentUri? = null) {
        assert(::configuration.isInitialized) { decrypt(22481, -1394) }
        val publisher: LanguageServerRefreshListener =
            project.messageBus.syncPublisher(LanguageServerRefreshListener.TOPIC)
        publisher.refreshRequested(configuration, reason, uri)
        publisher.afterRefreshRequested(configuration, reason, uri)
    }

    /**
     * Having received a progress notification with a non-work-done value from the server, sends it
     * to the request waiting for it.
     *
     * @param token
     * The token associated with the subject of the notification.
     * @param param
     * The notification parameters.
     */
    private fun dispatchNotification(token: Either<String, Int>, param: Any?) {
        val coroutine = session.requestHandlers[token]
        if (coroutine == null) {
            if (log.isDebugEnabled) {
                log.debug(decrypt(22484, -25291) + token)
            }
            return
        }
        if (param == null || (param is JsonArray && param.isEmpty)) {
            log.debug(decrypt(22487, -994) + token)

            coroutine.scope.launch {
                coroutine.resolveEmpty()
            }

            return
        }
        assert(param is JsonArray) { decrypt(22480, 728) }
        val array: JsonArray = param as JsonArray
        coroutine.scope.launch {
            coroutine.resolve(array)
        }
    }

    companion object {
        /** Encrypted string table, decoded on demand by [decrypt]. */
        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        private val stringKeyTable: IntArray = intArrayOf(
            252, 101, 37, 66, 184, 158, 79, 31, 60, 99,
            220, 156, 154, 235, 199, 237, 89, 135, 68, 239,
            217, 54, 132, 146, 153, 118, 172, 117, 196, 249,
            130, 122, 251, 212, 133, 126, 121, 124, 97, 167,
            50, 42, 242, 21, 83, 125, 16, 163, 45, 20,
            254, 192, 155, 100, 39, 206, 181, 243, 53, 129,
            147, 236, 207, 120, 29, 32, 210, 107, 186, 159,
            230, 149, 152, 71, 24, 103, 145, 78, 191, 63,
            116, 2, 91, 195, 55, 17, 170, 144, 136, 244,
            52, 28, 27, 248, 250, 179, 205, 22, 166, 15,
            197, 138, 6, 61, 151, 221, 238, 174, 223, 38,
            139, 108, 127, 161, 240, 75, 193, 51, 162, 23,
            247, 255, 82, 11, 80, 62, 9, 173, 175, 26,
            215, 169, 86, 128, 98, 137, 160, 142, 25, 93,
            104, 143, 3, 58, 1, 12, 131, 69, 219, 36,
            13, 201, 157, 10, 92, 64, 8, 165, 204, 227,
            87, 229, 216, 203, 198, 84, 34, 102, 35, 74,
            253, 228, 110, 209, 67, 134, 5, 185, 140, 90,
            56, 123, 14, 168, 40, 59, 77, 148, 94, 57,
            183, 73, 7, 46, 211, 72, 141, 226, 214, 182,
            0, 81, 18, 246, 70, 43, 188, 208, 231, 189,
            4, 177, 41, 187, 33, 95, 109, 213, 234, 44,
            224, 113, 112, 65, 150, 194, 85, 106, 114, 19,
            245, 47, 200, 49, 30, 111, 88, 190, 225, 178,
            176, 115, 164, 218, 202, 76, 105, 171, 241, 48,
            233, 232, 119, 222, 180, 96,
        )

        init {
            // Two packed blobs of length-prefixed chunks, each chunk masked with its blob's key.
            val strings = arrayOfNulls<String>(21)
            var count = 0
            var blob = ""
            var key = 95
            var chunkLength = 3
            var position = -1
            var lastBlob = false
            while (true) {
                position++
                val chars = blob.substring(position, position + chunkLength).toCharArray()
                for (index in chars.indices) {
                    val mask = when (index % 7) {
                        0 -> 16
                        1 -> 121
                        2 -> 124
                        3 -> 36
                        4 -> 47
                        5 -> 36
                        else -> 30
                    }
                    chars[index] = (chars[index].code xor (key xor mask)).toChar()
                }
                strings[count++] = String(chars).intern()
                position += chunkLength
                if (position < blob.length) {
                    chunkLength = blob[position].code
                    continue
                }
                if (lastBlob) {
                    break
                }
                lastBlob = true
                blob = ""
                key = 44
                chunkLength = 28
                position = -1
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(21)
        }

        private val log: Logger = Logger.getInstance(decrypt(22489, 18186))

        private fun messageIcon(type: MessageType): Icon =
            when (type) {
                MessageType.Error -> AllIcons.General.Error
                MessageType.Warning -> AllIcons.General.Warning
                else -> AllIcons.General.Information
            }

        private fun decrypt(id: Int, seed: Int): String {
            val index = (id xor 0x57db) and 0xffff
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                val tableValue = stringKeyTable[chars[0].code and 0xff]
                var evenKey = (seed and 0xff) - tableValue
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 0xffff) ushr 8) - tableValue
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }
    }
}
